/*
 * Represents a Java package declaration in the syntax tree, holding the package name as the string
 * list jstrings. It extends Jtypedeclaration, so it must implement every setter for class, enum,
 * local class, anonymous class, interface and local interface declarations. None of those setters
 * applies to a package, so each one here throws a Typeerror naming the method instead of returning
 * an updated declaration. Code that holds an arbitrary Jtypedeclaration can test
 * jpackagedeclarationp first to avoid these throws.
 */
package kiv.java
import kiv.basic.Typeerror

/**
 * As a case class, two package declarations are equal exactly when their jstrings lists are equal
 * element by element, and copy is the way to build a changed one.
 */
case class Jpackagedeclaration(override val jstrings: List[String]) extends Jtypedeclaration {
  /**
   * Answers true so callers can recognise a package node through the Jtypedeclaration interface
   * without pattern matching on the concrete class.
   */
  override def jpackagedeclarationp = true

  /**
   * The argument is never read. For example, setJclassbody(Nil) throws
   * Typeerror(List("Jpackagedeclaration.setJclassbody undefined")), a one-element message list
   * made of the class name, the method name and the word undefined.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclassmodifiers undefined"))
  override def setJclassdeclname(x: Jtype): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclassdeclname undefined"))
  override def setJclasssupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclasssupers undefined"))
  override def setJclassimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclassimplements undefined"))
  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclassbody undefined"))
  override def setJclasssourcefile(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJclasssourcefile undefined"))

  /**
   * The enum setters follow the same rule and throw before any field is touched, so the node is
   * never half-updated.
   */
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenummodifiers undefined"))
  override def setJenumdeclname(x: Jtype): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenumdeclname undefined"))
  override def setJenumsupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenumsupers undefined"))
  override def setJenumimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenumimplements undefined"))
  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenumbody undefined"))
  override def setJenumsourcefile(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJenumsourcefile undefined"))

  /**
   * The local class setters also throw, including setJlocalclasslocals, which would otherwise take
   * the captured Jxparameter list.
   */
  override def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclassmodifiers undefined"))
  override def setJlocalclassdeclname(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclassdeclname undefined"))
  override def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclasssupers undefined"))
  override def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclassimplements undefined"))
  override def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclasslocals undefined"))
  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalclassbody undefined"))

  /**
   * The anonymous class setters throw in the same way. Their name setter takes a String rather
   * than a Jtype, matching the local class variants.
   */
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclassmodifiers undefined"))
  override def setJanonclassdeclname(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclassdeclname undefined"))
  override def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclasssupers undefined"))
  override def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclassimplements undefined"))
  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclasslocals undefined"))
  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJanonclassbody undefined"))

  /**
   * The interface setters throw too; setJinterfacename and setJextendsinterfaces are the interface
   * counterparts of the class name and supers setters.
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJinterfacemodifiers undefined"))
  override def setJinterfacename(x: Jtype): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJinterfacename undefined"))
  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJextendsinterfaces undefined"))
  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJinterfacebody undefined"))
  override def setJinterfacesourcefile(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJinterfacesourcefile undefined"))

  /**
   * The local interface setters end the list and throw like the rest, so no setter inherited from
   * Jtypedeclaration succeeds on a package declaration.
   */
  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalinterfacemodifiers undefined"))
  override def setJlocalinterfacename(x: String): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalinterfacename undefined"))
  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalextendsinterfaces undefined"))
  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalinterfacelocals undefined"))
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw Typeerror(List("Jpackagedeclaration.setJlocalinterfacebody undefined"))

}
