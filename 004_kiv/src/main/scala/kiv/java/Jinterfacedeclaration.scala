/*
 * Represents a Java interface declaration as an immutable member of the Jtypedeclaration family,
 * holding its modifiers, name, extended interfaces, member body and source file. Changes go
 * through the set methods. The five interface setters each copy the value with one field replaced.
 * Every setter meant for class, enum, local class, anonymous class or local interface declarations
 * throws a Typeerror instead. Callers can test jinterfacedeclarationp before picking a setter, so
 * that only the interface ones are called on this variant.
 */
package kiv.java

import kiv.basic.Typeerror

/**
 * The five constructor fields override the interface accessors declared on Jtypedeclaration. As
 * case class vals they are fixed once built, so any change means building a new instance.
 */
case class Jinterfacedeclaration(override val jinterfacemodifiers: List[Jmodifier],
                                 override val jinterfacename: Jtype,
                                 override val jextendsinterfaces: List[Jtype],
                                 override val jinterfacebody: List[Jmemberdeclaration],
                                 override val jinterfacesourcefile: String) extends Jtypedeclaration {
  /**
   * Marks this variant as an interface declaration. Test this predicate before calling the
   * interface setters below, because every other setter group fails on this class.
   */
  override def jinterfacedeclarationp = true
  /**
   * Each interface setter returns a new Jinterfacedeclaration that carries the other four fields
   * over unchanged. For example, setJinterfacename(t) on a value with name n and body b yields one
   * with name t and the same body b. The receiver stays as it was.
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = Jinterfacedeclaration(x, jinterfacename, jextendsinterfaces, jinterfacebody, jinterfacesourcefile)
  override def setJinterfacename(x: Jtype): Jtypedeclaration = Jinterfacedeclaration(jinterfacemodifiers, x, jextendsinterfaces, jinterfacebody, jinterfacesourcefile)
  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = Jinterfacedeclaration(jinterfacemodifiers, jinterfacename, x, jinterfacebody, jinterfacesourcefile)
  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = Jinterfacedeclaration(jinterfacemodifiers, jinterfacename, jextendsinterfaces, x, jinterfacesourcefile)
  /**
   * The source file string is passed through exactly as given, with no check on its content.
   */
  override def setJinterfacesourcefile(x: String): Jtypedeclaration = Jinterfacedeclaration(jinterfacemodifiers, jinterfacename, jextendsinterfaces, jinterfacebody, x)

  /**
   * Setters for other declaration kinds do not apply to an interface. Each throws a Typeerror
   * whose single message names this class and the method, so the failing call can be read from the
   * error.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclassmodifiers undefined"))
  override def setJclassdeclname(x: Jtype): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclassdeclname undefined"))
  override def setJclasssupers(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclasssupers undefined"))
  override def setJclassimplements(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclassimplements undefined"))
  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclassbody undefined"))
  override def setJclasssourcefile(x: String): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJclasssourcefile undefined"))
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenummodifiers undefined"))
  override def setJenumdeclname(x: Jtype): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenumdeclname undefined"))
  override def setJenumsupers(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenumsupers undefined"))
  override def setJenumimplements(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenumimplements undefined"))
  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenumbody undefined"))
  override def setJenumsourcefile(x: String): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJenumsourcefile undefined"))
  /**
   * The local and anonymous class name setters take a String rather than a Jtype. Whatever the
   * argument, they fail the same way.
   */
  override def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclassmodifiers undefined"))
  override def setJlocalclassdeclname(x: String): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclassdeclname undefined"))
  override def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclasssupers undefined"))
  override def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclassimplements undefined"))
  override def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclasslocals undefined"))
  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalclassbody undefined"))
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclassmodifiers undefined"))
  override def setJanonclassdeclname(x: String): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclassdeclname undefined"))
  override def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclasssupers undefined"))
  override def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclassimplements undefined"))
  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclasslocals undefined"))
  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJanonclassbody undefined"))
  /**
   * The local interface setters also throw, although they mirror the interface fields here. This
   * class has no locals field, so those updates are not mapped onto it.
   */
  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalinterfacemodifiers undefined"))
  override def setJlocalinterfacename(x: String): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalinterfacename undefined"))
  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalextendsinterfaces undefined"))
  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalinterfacelocals undefined"))
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration =  throw Typeerror(List("Jinterfacedeclaration.setJlocalinterfacebody undefined"))
}
