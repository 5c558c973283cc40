/*
 * Jsingleimport is a type-declaration node whose only data is the string list jstrings. It answers
 * true to the jsingleimportp predicate, so callers holding a Jtypedeclaration can pick it out.
 * Every setter for class, enum, local class, anonymous class, interface and local interface parts
 * throws a Typeerror, so only jstrings-based access gives a result.
 */
package kiv.java

import kiv.basic.Typeerror


/**
 * As a case class, two instances are equal exactly when their jstrings lists are equal element by
 * element, in order. jstrings overrides the member of the same name in Jtypedeclaration, so code
 * that reads it through the parent type gets this list.
 */
case class Jsingleimport(override val jstrings: List[String]) extends Jtypedeclaration {
  /**
   * Check this predicate before calling any setter below, because all of them throw for this node.
   */
  override def jsingleimportp: Boolean = true

  /**
   * Each setter throws a Typeerror whose message list holds one string, naming this class and the
   * setter. The call never returns a Jtypedeclaration, so callers must catch the error or avoid
   * the call.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclassmodifiers undefined"))
  override def setJclassdeclname(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclassdeclname undefined"))
  override def setJclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclasssupers undefined"))
  override def setJclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclassimplements undefined"))
  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclassbody undefined"))
  override def setJclasssourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJclasssourcefile undefined"))

  /**
   * The enum setters follow the same pattern as the class setters above and also throw for every
   * argument, including null or empty lists.
   */
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenummodifiers undefined"))
  override def setJenumdeclname(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenumdeclname undefined"))
  override def setJenumsupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenumsupers undefined"))
  override def setJenumimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenumimplements undefined"))
  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenumbody undefined"))
  override def setJenumsourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJenumsourcefile undefined"))

  /**
   * The local class setters take the name as a String rather than a Jtype, and also take a list of
   * Jxparameter, but they throw the same way regardless of the argument.
   */
  override def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclassmodifiers undefined"))
  override def setJlocalclassdeclname(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclassdeclname undefined"))
  override def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclasssupers undefined"))
  override def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclassimplements undefined"))
  override def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclasslocals undefined"))
  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalclassbody undefined"))

  /**
   * The anonymous class setters have the same parameter types as the local class setters and throw
   * in the same way.
   */
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclassmodifiers undefined"))
  override def setJanonclassdeclname(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclassdeclname undefined"))
  override def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclasssupers undefined"))
  override def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclassimplements undefined"))
  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclasslocals undefined"))
  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJanonclassbody undefined"))

  /**
   * The interface setters use the names interfacename and extendsinterfaces rather than declname
   * and supers, but they still throw a Typeerror.
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJinterfacemodifiers undefined"))
  override def setJinterfacename(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJinterfacename undefined"))
  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJextendsinterfaces undefined"))
  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJinterfacebody undefined"))
  override def setJinterfacesourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJinterfacesourcefile undefined"))

  /**
   * The local interface setters take a String name and a Jxparameter list, like the local class
   * setters, and throw in the same way.
   */
  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalinterfacemodifiers undefined"))
  override def setJlocalinterfacename(x: String): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalinterfacename undefined"))
  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalextendsinterfaces undefined"))
  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalinterfacelocals undefined"))
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jsingleimport.setJlocalinterfacebody undefined"))
}
