/*
 * Immutable record of a top-level class declaration: modifiers, name, superclasses, implemented
 * interfaces, member body and source file. It implements the shared Jtypedeclaration interface, so
 * code holding any type declaration can call the class setters here. Each class setter returns a
 * new instance through copy, with one field replaced and the rest unchanged. Setters for enum,
 * local class, anonymous class, interface and local interface declarations are refused with a
 * Typeerror whose single message names this class and the method, so callers must know the kind
 * first, for instance from jclassdeclarationp.
 */
package kiv.java

import kiv.basic.Typeerror

/**
 * All six fields override Jtypedeclaration accessors, so reading jclassbody or jclasssourcefile
 * through the general type needs no cast. jclasssupers is a List and may hold zero or several
 * entries as built.
 */
case class Jclassdeclaration(override val jclassmodifiers: List[Jmodifier],
                             override val jclassdeclname: Jtype,
                             override val jclasssupers: List[Jtype],
                             override val jclassimplements: List[Jtype],
                             override val jclassbody: List[Jmemberdeclaration],
                             override val jclasssourcefile: String) extends Jtypedeclaration {
  /**
   * Returns true unconditionally, which marks this value as the kind for which the class setters
   * below succeed.
   */
  override def jclassdeclarationp = true
  /**
   * The result is typed as Jtypedeclaration, not Jclassdeclaration, so chained setters stay on the
   * general interface. For example, setJclassmodifiers(m).setJclassbody(b) yields a declaration
   * with both fields replaced and leaves the original untouched.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = copy(jclassmodifiers = x)
  override def setJclassdeclname(x: Jtype): Jtypedeclaration = copy(jclassdeclname = x)
  override def setJclasssupers(x: List[Jtype]): Jtypedeclaration = copy(jclasssupers = x)
  override def setJclassimplements(x: List[Jtype]): Jtypedeclaration = copy(jclassimplements = x)
  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = copy(jclassbody = x)
  override def setJclasssourcefile(x: String): Jtypedeclaration = copy(jclasssourcefile = x)
  /**
   * From here on every setter throws instead of copying, because the enum fields have no
   * counterpart in this record.
   */
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenummodifiers undefined"))
  override def setJenumdeclname(x: Jtype): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenumdeclname undefined"))
  override def setJenumsupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenumsupers undefined"))
  override def setJenumimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenumimplements undefined"))
  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenumbody undefined"))
  override def setJenumsourcefile(x: String): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJenumsourcefile undefined"))
  /**
   * The local and anonymous class setters take the name as a String and also accept Jxparameter
   * locals that this record cannot store, so they fail too.
   */
  override def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclassmodifiers undefined"))
  override def setJlocalclassdeclname(x: String): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclassdeclname undefined"))
  override def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclasssupers undefined"))
  override def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclassimplements undefined"))
  override def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclasslocals undefined"))
  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalclassbody undefined"))
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclassmodifiers undefined"))
  override def setJanonclassdeclname(x: String): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclassdeclname undefined"))
  override def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclasssupers undefined"))
  override def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclassimplements undefined"))
  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclasslocals undefined"))
  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJanonclassbody undefined"))
  /**
   * The interface setters, including the local-interface group below, fail the same way, each with
   * the message "Jclassdeclaration.<setter> undefined".
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJinterfacemodifiers undefined"))
  override def setJinterfacename(x: Jtype): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJinterfacename undefined"))
  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJextendsinterfaces undefined"))
  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJinterfacebody undefined"))
  override def setJinterfacesourcefile(x: String): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJinterfacesourcefile undefined"))
  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalinterfacemodifiers undefined"))
  override def setJlocalinterfacename(x: String): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalinterfacename undefined"))
  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalextendsinterfaces undefined"))
  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalinterfacelocals undefined"))
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jclassdeclaration.setJlocalinterfacebody undefined"))
}
