/*
 * Models a Jtypedeclaration variant that holds only a list of strings, jstrings, and answers true
 * to jimportondemandp. It stores none of the modifiers, names, supertypes, bodies, locals or
 * source files that the shared setters update. So each setter here ignores its argument and throws
 * a Typeerror naming this class and the setter. Code that may hold this variant must test
 * jimportondemandp, or match on the case class, before calling any setter.
 */
package kiv.java

import kiv.basic._

/**
 * As a case class, its equality, hashing and pattern matching depend on jstrings alone. Nothing
 * checks the list, so an empty list is accepted as it is.
 */
case class Jimportondemand(override val jstrings : List[String]) extends Jtypedeclaration {
/**
 * This is the one predicate this class sets to true, which lets generic code pick out this variant
 * without a type match.
 */
override def jimportondemandp: Boolean = true
/**
 * The Typeerror carries a one-element message list. For example, setJclassmodifiers(Nil) raises
 * Typeerror(List("Jimportondemand.setJclassmodifiers undefined")), and no new declaration is
 * returned.
 */
def setJclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclassmodifiers undefined")))
def setJclassdeclname(x: Jtype): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclassdeclname undefined")))
def setJclasssupers(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclasssupers undefined")))
def setJclassimplements(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclassimplements undefined")))
def setJclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclassbody undefined")))
def setJclasssourcefile(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJclasssourcefile undefined")))
/**
 * The enum setters fail the same way, so a value of this class can never be turned into an enum
 * declaration through them.
 */
def setJenummodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenummodifiers undefined")))
def setJenumdeclname(x: Jtype): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenumdeclname undefined")))
def setJenumsupers(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenumsupers undefined")))
def setJenumimplements(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenumimplements undefined")))
def setJenumbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenumbody undefined")))
def setJenumsourcefile(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJenumsourcefile undefined")))
/**
 * The local class name setter takes a String, not a Jtype, yet it throws just like the others.
 */
def setJlocalclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclassmodifiers undefined")))
def setJlocalclassdeclname(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclassdeclname undefined")))
def setJlocalclasssupers(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclasssupers undefined")))
def setJlocalclassimplements(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclassimplements undefined")))
def setJlocalclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclasslocals undefined")))
def setJlocalclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalclassbody undefined")))
/**
 * The anonymous class setters follow the same pattern, each naming its own method in the message.
 */
def setJanonclassmodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclassmodifiers undefined")))
def setJanonclassdeclname(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclassdeclname undefined")))
def setJanonclasssupers(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclasssupers undefined")))
def setJanonclassimplements(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclassimplements undefined")))
def setJanonclasslocals(x: List[Jxparameter]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclasslocals undefined")))
def setJanonclassbody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJanonclassbody undefined")))
/**
 * The interface setters also throw, including setJinterfacesourcefile, so no source file can be
 * attached here.
 */
def setJinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJinterfacemodifiers undefined")))
def setJinterfacename(x: Jtype): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJinterfacename undefined")))
def setJextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJextendsinterfaces undefined")))
def setJinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJinterfacebody undefined")))
def setJinterfacesourcefile(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJinterfacesourcefile undefined")))
def setJlocalinterfacemodifiers(x: List[Jmodifier]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalinterfacemodifiers undefined")))
def setJlocalinterfacename(x: String): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalinterfacename undefined")))
def setJlocalextendsinterfaces(x: List[Jtype]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalextendsinterfaces undefined")))
def setJlocalinterfacelocals(x: List[Jxparameter]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalinterfacelocals undefined")))
def setJlocalinterfacebody(x: List[Jmemberdeclaration]): Jtypedeclaration = throw(Typeerror(List("Jimportondemand.setJlocalinterfacebody undefined")))
}
