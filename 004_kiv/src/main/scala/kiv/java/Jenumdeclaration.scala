/*
 * Holds the modifiers, name type, super types, implemented types, member body and source-file
 * string of an enum-shaped type declaration as one immutable value of the Jtypedeclaration family.
 * Reads go through the six overridden fields, and each enum setter returns a new declaration with
 * one part swapped. Every setter meant for another declaration shape throws Typeerror. Callers
 * therefore test jenumdeclarationp before using the enum setters, and keep the returned object,
 * because no setter changes the receiver.
 */
package kiv.java

import kiv.basic.Typeerror



/**
 * Each constructor parameter overrides an abstract accessor of Jtypedeclaration, so code holding
 * only the trait type can read enum parts without a cast. As a case class, equality and hashing
 * compare all six values, including the source-file string.
 */
case class Jenumdeclaration(override val jenummodifiers : List[Jmodifier],
                              override val jenumdeclname : Jtype,
                              override val jenumsupers : List[Jtype],
                              override val jenumimplements : List[Jtype],
                              override val jenumbody : List[Jmemberdeclaration],
                              override val jenumsourcefile : String) extends Jtypedeclaration  
{

/**
 * Answers true so generic code can tell this shape apart before calling the enum-only setters
 * below.
 */
override def jenumdeclarationp : Boolean = true

//daten setzen

def setJenummodifiers(x : List[Jmodifier]): Jtypedeclaration = new Jenumdeclaration(x,jenumdeclname,jenumsupers,jenumimplements,jenumbody,jenumsourcefile)
/**
 * Like the other enum setters, this builds a fresh instance from the receiver's remaining five
 * fields and the given value, in the original parameter order; the receiver is left as it was.
 */
def setJenumdeclname(x : Jtype): Jtypedeclaration = new Jenumdeclaration(jenummodifiers,x,jenumsupers,jenumimplements,jenumbody,jenumsourcefile)
def setJenumsupers(x : List[Jtype]): Jtypedeclaration = new Jenumdeclaration(jenummodifiers,jenumdeclname,x,jenumimplements,jenumbody,jenumsourcefile)
def setJenumimplements(x : List[Jtype]): Jtypedeclaration = new Jenumdeclaration(jenummodifiers,jenumdeclname,jenumsupers,x,jenumbody,jenumsourcefile)
/**
 * Example: on a declaration whose body has three members, setJenumbody(Nil) yields a copy with an
 * empty body and the same name, supers, implements and source file. The new list is stored as
 * given, with no check for duplicates or empty input.
 */
def setJenumbody(x : List[Jmemberdeclaration]): Jtypedeclaration = new Jenumdeclaration(jenummodifiers,jenumdeclname,jenumsupers,jenumimplements,x,jenumsourcefile)
/**
 * The string is stored unchecked, so an empty or repeated file name passes straight through.
 */
def setJenumsourcefile(x : String): Jtypedeclaration = new Jenumdeclaration(jenummodifiers,jenumdeclname,jenumsupers,jenumimplements,jenumbody,x)

/**
 * This shape has no class fields, so the call throws at once. The Typeerror carries a one-element
 * message list naming this class and the setter. The return type is kept only so the signature
 * matches the trait.
 */
def setJclassmodifiers(x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclassmodifiers undefined"))
def setJclassdeclname(x : Jtype): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclassdeclname undefined"))
def setJclasssupers(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclasssupers undefined"))
def setJclassimplements(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclassimplements undefined"))
def setJclassbody(x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclassbody undefined"))
def setJclasssourcefile(x : String): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJclasssourcefile undefined"))
/**
 * Local-class setters take a String name and a Jxparameter locals list rather than the enum's
 * Jtype name, yet they all fail the same way.
 */
def setJlocalclassmodifiers(x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclassmodifiers undefined"))
def setJlocalclassdeclname(x : String): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclassdeclname undefined"))
def setJlocalclasssupers(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclasssupers undefined"))
def setJlocalclassimplements(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclassimplements undefined"))
def setJlocalclasslocals(x : List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclasslocals undefined"))
def setJlocalclassbody(x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalclassbody undefined"))
/**
 * Anonymous-class setters likewise always throw, whatever argument is passed.
 */
def setJanonclassmodifiers(x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclassmodifiers undefined"))
def setJanonclassdeclname(x : String): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclassdeclname undefined"))
def setJanonclasssupers(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclasssupers undefined"))
def setJanonclassimplements(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclassimplements undefined"))
def setJanonclasslocals(x : List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclasslocals undefined"))
def setJanonclassbody(x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJanonclassbody undefined"))
/**
 * Interface setters also throw here, even though an interface has a name, supers and body much
 * like this one.
 */
def setJinterfacemodifiers(x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJinterfacemodifiers undefined"))
def setJinterfacename(x : Jtype): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJinterfacename undefined"))
def setJextendsinterfaces(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJextendsinterfaces undefined"))
def setJinterfacebody(x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJinterfacebody undefined"))
def setJinterfacesourcefile(x : String): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJinterfacesourcefile undefined"))
/**
 * Local-interface setters finish the set of refusals with the same message format.
 */
def setJlocalinterfacemodifiers(x : List[Jmodifier]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalinterfacemodifiers undefined"))
def setJlocalinterfacename(x : String): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalinterfacename undefined"))
def setJlocalextendsinterfaces(x : List[Jtype]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalextendsinterfaces undefined"))
def setJlocalinterfacelocals(x : List[Jxparameter]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalinterfacelocals undefined"))
def setJlocalinterfacebody(x : List[Jmemberdeclaration]): Jtypedeclaration = throw new Typeerror(List("Jenumdeclaration.setJlocalinterfacebody undefined"))
}
