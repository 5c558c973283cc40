/*
 * Represents a Java type declaration that holds only a doc comment, kept in the jdoccomment field
 * it overrides from Jtypedeclaration. The predicate jclassdoccommentp answers true, so code that
 * dispatches on Jtypedeclaration kinds can tell this node apart from class, enum, interface, local
 * and anonymous declarations. Every setter inherited for those other kinds is overridden to throw
 * kiv.basic.Typeerror instead of returning a new Jtypedeclaration. Code holding a Jtypedeclaration
 * of unknown kind must therefore check its kind before calling any setter. The only way to get a
 * changed node is the case-class copy with a new doc comment.
 */
package kiv.java

import kiv.basic.Typeerror

/**
 * Because this is a case class, two instances are equal exactly when their jdoccomment values are
 * equal, and copy(jdoccomment = ...) builds a modified node without going through any setter.
 */
case class Jclassdoccomment(override val jdoccomment: Jdoccomment) extends Jtypedeclaration{
  /**
   * This is the only predicate overridden in this class. It marks this variant for code that tests
   * each kind in turn.
   */
  override def jclassdoccommentp = true

  /**
   * The Typeerror carries a one-element List whose text is the class name, the setter name and
   * "undefined", for example "Jclassdoccomment.setJclassmodifiers undefined". The declared
   * Jtypedeclaration result is never produced, because the body always throws.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclassmodifiers undefined"))

  override def setJclassdeclname(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclassdeclname undefined"))

  override def setJclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclasssupers undefined"))

  override def setJclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclassimplements undefined"))

  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclassbody undefined"))

  override def setJclasssourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJclasssourcefile undefined"))

  /**
   * The enum setters follow the same pattern: this node has no enum fields, so each of them throws
   * with its own name in the message.
   */
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenummodifiers undefined"))

  override def setJenumdeclname(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenumdeclname undefined"))

  override def setJenumsupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenumsupers undefined"))

  override def setJenumimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenumimplements undefined"))

  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenumbody undefined"))

  override def setJenumsourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJenumsourcefile undefined"))

  /**
   * The local class setters throw as well, including setJlocalclasslocals for the Jxparameter
   * list. The name setter here takes a String, unlike setJclassdeclname, which takes a Jtype.
   */
  override def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclassmodifiers undefined"))

  override def setJlocalclassdeclname(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclassdeclname undefined"))

  override def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclasssupers undefined"))

  override def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclassimplements undefined"))

  override def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclasslocals undefined"))

  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalclassbody undefined"))

  /**
   * The anonymous class setters mirror the local class ones, with a String name and Jxparameter
   * locals, and they throw in the same way.
   */
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclassmodifiers undefined"))

  override def setJanonclassdeclname(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclassdeclname undefined"))

  override def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclasssupers undefined"))

  override def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclassimplements undefined"))

  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclasslocals undefined"))

  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJanonclassbody undefined"))

  /**
   * The interface setters throw. setJinterfacename takes a Jtype, while the local interface name
   * setter below takes a String.
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJinterfacemodifiers undefined"))

  override def setJinterfacename(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJinterfacename undefined"))

  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJextendsinterfaces undefined"))

  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJinterfacebody undefined"))

  override def setJinterfacesourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJinterfacesourcefile undefined"))

  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalinterfacemodifiers undefined"))

  override def setJlocalinterfacename(x: String): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalinterfacename undefined"))

  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalextendsinterfaces undefined"))

  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalinterfacelocals undefined"))

  /**
   * This is the last setter. Like every other setter here it throws, so no setter call on this
   * node returns a value.
   */
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jclassdoccomment.setJlocalinterfacebody undefined"))

}
