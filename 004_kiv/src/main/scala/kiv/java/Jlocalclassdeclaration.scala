/*
 * Models a local class declaration as one case of Jtypedeclaration, holding its modifiers, a plain
 * String name, supertypes, implemented types, local parameters and member body. The setters for
 * these six fields return an updated copy through the case-class copy method and leave the
 * receiver unchanged. Every setter that belongs to another declaration case (class, enum,
 * anonymous class, interface, local interface) throws Typeerror instead. Callers should therefore
 * check jlocalclassdeclarationp, or match on the type, before calling a case-specific setter.
 */
package kiv.java

import kiv.basic.Typeerror




/**
 * The fields are declared as override vals, so the accessors that Jtypedeclaration declares read
 * these constructor values directly. The name here is a String, while setJclassdeclname and
 * setJenumdeclname below take a Jtype.
 */
case class Jlocalclassdeclaration(override val jlocalclassmodifiers: List[Jmodifier],
                                  override val jlocalclassdeclname: String,
                                  override val jlocalclasssupers: List[Jtype],
                                  override val jlocalclassimplements: List[Jtype],
                                  override val jlocalclasslocals: List[Jxparameter],
                                  override val jlocalclassbody: List[Jmemberdeclaration]) extends Jtypedeclaration {
  /**
   * This predicate answers true only for this case, which lets generic code pick the local-class
   * setters without risking the Typeerror thrown further down.
   */
  override def jlocalclassdeclarationp = true
  /**
   * Each local-class setter replaces exactly one field. For example, setJlocalclassdeclname("A")
   * on a node named "B" returns a new node named "A" whose other five fields are the same lists,
   * while the original node is still named "B".
   */
  override def setJlocalclassmodifiers(x:List[Jmodifier]): Jtypedeclaration = copy(jlocalclassmodifiers =x)
  override def setJlocalclassdeclname(x: String)           : Jtypedeclaration = copy(jlocalclassdeclname   =x)
  override def setJlocalclasssupers(x: List[Jtype])        : Jtypedeclaration = copy(jlocalclasssupers     =x)
  override def setJlocalclassimplements(x: List[Jtype])    : Jtypedeclaration = copy(jlocalclassimplements =x)
  override def setJlocalclasslocals(x: List[Jxparameter])  : Jtypedeclaration = copy(jlocalclasslocals     =x)
  override def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = copy(jlocalclassbody    =x)

  /**
   * From here on, each setter fails without building a copy. The Typeerror carries a one-element
   * message list naming this class and the method that was called.
   */
  override def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclassmodifiers undefined"))
  override def setJclassdeclname(x: Jtype)           : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclassdeclname undefined"))
  override def setJclasssupers(x: List[Jtype])       : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclasssupers undefined"))
  override def setJclassimplements(x: List[Jtype])   : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclassimplements undefined"))
  override def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclassbody undefined"))
  override def setJclasssourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJclasssourcefile undefined"))
  override def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenummodifiers undefined"))
  override def setJenumdeclname(x: Jtype)           : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenumdeclname undefined"))
  override def setJenumsupers(x: List[Jtype])       : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenumsupers undefined"))
  override def setJenumimplements(x: List[Jtype])   : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenumimplements undefined"))
  override def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenumbody undefined"))
  override def setJenumsourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJenumsourcefile undefined"))
  /**
   * The anonymous-class setters also throw, even though they have the same parameter types as the
   * local-class setters above (including a String name and a locals list). Nothing is converted
   * between the two cases.
   */
  override def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJanonclassmodifiers undefined"))
  override def setJanonclassdeclname(x: String)           : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJanonclassdeclname undefined"))
  override def setJanonclasssupers(x: List[Jtype])        : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJanonclasssupers undefined"))
  override def setJanonclassimplements(x: List[Jtype])    : Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJanonclassimplements undefined"))
  override def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration =throw new Typeerror(List("Jlocalclassdeclaration.setJanonclasslocals undefined"))
  override def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJanonclassbody undefined"))
  /**
   * The interface setters take a Jtype name and have no locals list. Like the other setters in
   * this group, they reject every call.
   */
  override def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJinterfacemodifiers undefined"))
  override def setJinterfacename(x: Jtype): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJinterfacename undefined"))
  override def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJextendsinterfaces undefined"))
  override def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJinterfacebody undefined"))
  override def setJinterfacesourcefile(x: String): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJinterfacesourcefile undefined"))
  /**
   * The local-interface setters are the last group that throws. A local class cannot be changed
   * through them into or toward a local interface.
   */
  override def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJlocalinterfacemodifiers undefined"))
  override def setJlocalinterfacename(x: String): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJlocalinterfacename undefined"))
  override def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration =throw new Typeerror(List("Jlocalclassdeclaration.setJlocalextendsinterfaces undefined"))
  override def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jlocalclassdeclaration.setJlocalinterfacelocals undefined"))
  override def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration =     throw new Typeerror(List("Jlocalclassdeclaration.setJlocalinterfacebody undefined"))
}
