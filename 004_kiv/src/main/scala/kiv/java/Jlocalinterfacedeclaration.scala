/*
 * Represents a local interface declaration as one immutable variant of Jtypedeclaration, holding
 * its modifiers, a plain String name, extended interface types, a list of locals and its member
 * body. Each of the five setters for these fields builds a new instance with one field replaced
 * and returns it as a Jtypedeclaration. Every setter that belongs to another declaration kind
 * (class, enum, local class, anonymous class, top-level interface) throws Typeerror. Callers
 * holding a general Jtypedeclaration can test jlocalinterfacedeclarationp before calling the
 * jlocalinterface setters.
 */
package kiv.java
import kiv.basic.Typeerror

/**
 * The name here is a String, while the top-level interface setter setJinterfacename takes a Jtype,
 * so names do not carry over between the two interface kinds.
 */
case class Jlocalinterfacedeclaration(override val jlocalinterfacemodifiers : List[Jmodifier], override val jlocalinterfacename : String, override val jlocalextendsinterfaces : List[Jtype], override val jlocalinterfacelocals : List[Jxparameter], override val jlocalinterfacebody : List[Jmemberdeclaration])
extends Jtypedeclaration {
/**
 * Answers true for this variant, which tells callers that the setJlocalinterface* setters below
 * are the ones that will not throw.
 */
override def jlocalinterfacedeclarationp = true

//SETTER

override def setJlocalinterfacemodifiers (x : List[Jmodifier]) : Jtypedeclaration = Jlocalinterfacedeclaration(x, jlocalinterfacename, jlocalextendsinterfaces, jlocalinterfacelocals, jlocalinterfacebody)
/**
 * Copies the other four fields unchanged, so Jlocalinterfacedeclaration(m, "I", e, l,
 * b).setJlocalinterfacename("J") gives Jlocalinterfacedeclaration(m, "J", e, l, b), and the
 * receiver keeps "I".
 */
override def setJlocalinterfacename (x : String) : Jtypedeclaration = Jlocalinterfacedeclaration(jlocalinterfacemodifiers, x, jlocalextendsinterfaces, jlocalinterfacelocals, jlocalinterfacebody)
override def setJlocalextendsinterfaces (x : List[Jtype]) : Jtypedeclaration = Jlocalinterfacedeclaration(jlocalinterfacemodifiers, jlocalinterfacename, x, jlocalinterfacelocals, jlocalinterfacebody)
/**
 * The locals share the List[Jxparameter] type with the local and anonymous class variants, but
 * they are only reachable on this variant through this setter.
 */
override def setJlocalinterfacelocals (x : List[Jxparameter]) : Jtypedeclaration = Jlocalinterfacedeclaration(jlocalinterfacemodifiers, jlocalinterfacename, jlocalextendsinterfaces, x, jlocalinterfacebody)
/**
 * The replacement body is taken as given, and an empty list yields an interface with no members.
 */
override def setJlocalinterfacebody (x : List[Jmemberdeclaration]) : Jtypedeclaration = Jlocalinterfacedeclaration(jlocalinterfacemodifiers, jlocalinterfacename, jlocalextendsinterfaces, jlocalinterfacelocals, x)


/**
 * From here to the end, each setter names a field of another declaration kind, so it builds
 * nothing and throws Typeerror with a one-element message naming this class and the method called.
 */
override def setJclassmodifiers  (x : List[Jmodifier]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclassmodifiers undefined"))
override def setJclassdeclname  (x : Jtype) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclassdeclname undefined"))
override def setJclasssupers  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclasssupers undefined"))
override def setJclassimplements  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclassimplements undefined"))
override def setJclassbody  (x : List[Jmemberdeclaration]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclassbody undefined"))
override def setJclasssourcefile  (x : String) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJclasssourcefile undefined"))
override def setJenummodifiers  (x : List[Jmodifier]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenummodifiers undefined"))
override def setJenumdeclname  (x : Jtype) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenumdeclname undefined"))
override def setJenumsupers  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenumsupers undefined"))
override def setJenumimplements  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenumimplements undefined"))
override def setJenumbody  (x : List[Jmemberdeclaration]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenumbody undefined"))
override def setJenumsourcefile  (x : String) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJenumsourcefile undefined"))
override def setJlocalclassmodifiers  (x : List[Jmodifier]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclassmodifiers undefined"))
/**
 * This setter throws as well, even though a local class name is a String just like this one,
 * because no field is mapped across variants.
 */
override def setJlocalclassdeclname  (x : String) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclassdeclname undefined"))
override def setJlocalclasssupers  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclasssupers undefined"))
override def setJlocalclassimplements  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclassimplements undefined"))
override def setJlocalclasslocals  (x : List[Jxparameter]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclasslocals undefined"))
override def setJlocalclassbody  (x : List[Jmemberdeclaration]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJlocalclassbody undefined"))
override def setJanonclassmodifiers  (x : List[Jmodifier]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclassmodifiers undefined"))
override def setJanonclassdeclname  (x : String) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclassdeclname undefined"))
override def setJanonclasssupers  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclasssupers undefined"))
override def setJanonclassimplements  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclassimplements undefined"))
override def setJanonclasslocals  (x : List[Jxparameter]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclasslocals undefined"))
override def setJanonclassbody  (x : List[Jmemberdeclaration]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJanonclassbody undefined"))
/**
 * This throws even though this node is an interface, because the top-level interface setters are
 * separate from the setJlocalinterface* ones, and setJlocalinterfacemodifiers is the setter that
 * works here.
 */
override def setJinterfacemodifiers  (x : List[Jmodifier]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJinterfacemodifiers undefined"))
override def setJinterfacename  (x : Jtype) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJinterfacename undefined"))
override def setJextendsinterfaces  (x : List[Jtype]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJextendsinterfaces undefined"))
override def setJinterfacebody  (x : List[Jmemberdeclaration]) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJinterfacebody undefined"))
/**
 * This setter throws too, because this variant has no source-file field at all.
 */
override def setJinterfacesourcefile  (x : String) : Jtypedeclaration = throw Typeerror(List("Jlocalinterfacedeclaration.setJinterfacesourcefile undefined"))
}
