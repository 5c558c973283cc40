/*
 * Models an anonymous class declaration in the Java syntax tree as an immutable case class that is
 * one variant of Jtypedeclaration. It holds six parts: modifiers, a name, supertypes, implemented
 * types, captured local parameters and the member body. Each setJanonclass method builds a fresh
 * instance with one part replaced and leaves the receiver unchanged. Every setter for the other
 * declaration kinds (class, enum, local class, interface, local interface) throws Typeerror, so a
 * caller working on a general Jtypedeclaration can test janonclassdeclarationp before choosing
 * which family of setters to call.
 */
package kiv.java

import kiv.basic.Typeerror

/**
 * All six constructor fields override members declared on Jtypedeclaration, so code holding only
 * the trait type can read them directly; case-class equality compares all six, and two
 * declarations that differ only in janonclasslocals are unequal.
 */
case class Janonclassdeclaration(override val janonclassmodifiers: List[Jmodifier], override val janonclassdeclname : String, override val janonclasssupers: List[Jtype],
                                        override val janonclassimplements: List[Jtype], override val janonclasslocals: List[Jxparameter], override val janonclassbody: List[Jmemberdeclaration])
  extends Jtypedeclaration {
  /**
   * Reports true for this variant, which marks the janonclass setters below as the ones that
   * succeed.
   */
  override def janonclassdeclarationp = true
  /**
   * Each of these six setters matches copy with one named argument, e.g. setJanonclassbody(Nil)
   * gives an equal declaration with an empty member list. The result is typed as Jtypedeclaration,
   * so reaching case-class members again needs a match.
   */
  def setJanonclassmodifiers (x : List[Jmodifier]): Jtypedeclaration = Janonclassdeclaration(x, janonclassdeclname, janonclasssupers, janonclassimplements, janonclasslocals, janonclassbody)
  def setJanonclassdeclname (x : String): Jtypedeclaration = Janonclassdeclaration(janonclassmodifiers, x, janonclasssupers, janonclassimplements, janonclasslocals, janonclassbody)
  def setJanonclasssupers (x : List[Jtype]): Jtypedeclaration = Janonclassdeclaration(janonclassmodifiers, janonclassdeclname, x, janonclassimplements, janonclasslocals, janonclassbody)
  def setJanonclassimplements (x : List[Jtype]): Jtypedeclaration = Janonclassdeclaration(janonclassmodifiers, janonclassdeclname, janonclasssupers, x, janonclasslocals, janonclassbody)
  def setJanonclasslocals (x : List[Jxparameter]): Jtypedeclaration = Janonclassdeclaration(janonclassmodifiers, janonclassdeclname, janonclasssupers, janonclassimplements, x, janonclassbody)
  def setJanonclassbody (x : List[Jmemberdeclaration]): Jtypedeclaration = Janonclassdeclaration(janonclassmodifiers, janonclassdeclname, janonclasssupers, janonclassimplements, janonclasslocals, x)
  /**
   * The setters from here to the end never return. Each throws a Typeerror whose single message
   * names this class and the called method, without building a copy.
   */
  def setJclassmodifiers (x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclassmodifiers undefined"))
  /**
   * Takes a Jtype, unlike setJanonclassdeclname, which takes a String, so the two cannot be
   * swapped when porting code between variants.
   */
  def setJclassdeclname (x : Jtype): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclassdeclname undefined"))
  def setJclasssupers (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclasssupers undefined"))
  def setJclassimplements (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclassimplements undefined"))
  def setJclassbody (x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclassbody undefined"))
  def setJclasssourcefile (x : String): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJclasssourcefile undefined"))
  /**
   * The enum setters fail here because this variant has no enum fields.
   */
  def setJenummodifiers (x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenummodifiers undefined"))
  def setJenumdeclname (x : Jtype): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenumdeclname undefined"))
  def setJenumsupers (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenumsupers undefined"))
  def setJenumimplements (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenumimplements undefined"))
  def setJenumbody (x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenumbody undefined"))
  def setJenumsourcefile (x : String): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJenumsourcefile undefined"))
  /**
   * The local class setters fail even though their parameter types match the janonclass ones,
   * including the Jxparameter list for locals.
   */
  def setJlocalclassmodifiers (x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclassmodifiers undefined"))
  def setJlocalclassdeclname (x : String): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclassdeclname undefined"))
  def setJlocalclasssupers (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclasssupers undefined"))
  def setJlocalclassimplements (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclassimplements undefined"))
  def setJlocalclasslocals (x : List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclasslocals undefined"))
  def setJlocalclassbody (x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalclassbody undefined"))
  /**
   * The interface setters fail the same way, and setJinterfacename takes a Jtype.
   */
  def setJinterfacemodifiers (x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJinterfacemodifiers undefined"))
  def setJinterfacename (x : Jtype): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJinterfacename undefined"))
  def setJextendsinterfaces (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJextendsinterfaces undefined"))
  def setJinterfacebody (x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJinterfacebody undefined"))
  def setJinterfacesourcefile (x : String): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJinterfacesourcefile undefined"))
  /**
   * The local interface setters fail too, ending the list of rejected variants.
   */
  def setJlocalinterfacemodifiers (x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalinterfacemodifiers undefined"))
  def setJlocalinterfacename (x : String): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalinterfacename undefined"))
  def setJlocalextendsinterfaces (x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalextendsinterfaces undefined"))
  def setJlocalinterfacelocals (x : List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalinterfacelocals undefined"))
  def setJlocalinterfacebody (x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Janonclassdeclaration.setJlocalinterfacebody undefined"))
}
