/*
 * Turns one parsed constructor entry of a data-type definition into either its XPreconstructordef
 * record or the list of function declarations it introduces on a target sort. Six cases are
 * matched: a symbol constructor with selectors, an integer constant, a string constant, and each
 * of these with an added test predicate symbol, priority and comment. The opdefs methods all take
 * the target sort symbol and return the predicate first, then the constructor, then any selector
 * functions. They differ only in whether selector and update functions are added. Integer and
 * string constants without a predicate contribute no declarations in any of them.
 */
package kiv.parser
import kiv.util._
import kiv.signature._

abstract class Preconstructordef extends KivType {
/**
 * The key is wrapped as Asym, Anint or Astring by constructor kind. The predicate, when present,
 * is packed as a triple of symbol, priority and comment into the last field, and is None for the
 * three forms without one.
 */
def preconstructordef_to_Xpreconstructordef : XPreconstructordef =
this match {
case Preconstrdef(constructorsym,preselectorlist,prioint,constructorcomment) =>
XPreconstructordef(Asym(constructorsym),preselectorlist,prioint,constructorcomment,None)
case Preconstrintdef(constructorint,constructorcomment) =>
XPreconstructordef(Anint(constructorint),Nil,0,constructorcomment,None) //dummy preselectorlist,prioint
case Preconstrstringdef(constructorstring,constructorcomment) =>
XPreconstructordef(Astring(constructorstring),Nil,0,constructorcomment,None) //dummy preselectorlist,prioint
case Preconstrprddef(constructorsym,preselectorlist,prioint,
constructorcomment,constructorprdsym,prdprioint,constructorprdcomment) =>
XPreconstructordef(Asym(constructorsym),preselectorlist,prioint,constructorcomment,Some(constructorprdsym,prdprioint,constructorprdcomment))
case Preconstrintprddef(constructorint,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
// preselectorlist is not bound by this pattern, so it reads the member of that name, which this
// class declares as Nil.
XPreconstructordef(Anint(constructorint),preselectorlist,0,constructorcomment,Some(constructorprdsym,prdprioint,constructorprdcomment))
case Preconstrstringprddef(conststring,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
XPreconstructordef(Astring(conststring),preselectorlist,0,constructorcomment,Some(constructorprdsym,prdprioint,constructorprdcomment))
}

/**
 * Example: constructor mk with selectors a of sort nat and b of sort list yields mk : nat × list →
 * target, then a : target → nat and b : target → list, each with its own priority and comment.
 * With no selectors, the constructor becomes a constant of the target sort with priority 0, built
 * directly as Fctdef rather than through mkfctdef.
 */
def preconstructordef_opdefs(targetsortsym : Symbol) : List[Fctdef] =
this match {
case Preconstrdef(constructorsym,preselectorlist,prioint,constructorcomment) =>
(if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment) ::
(preselectorlist map (preselector =>
sigdefconstrs.mkfctdef(preselector.selectorsym,List(Presort(targetsortsym)),
preselector.pretype,preselector.prioint,preselector.selectorcomment))))
case Preconstrintdef(constructorint,constructorcomment) => Nil
case Preconstrstringdef(conststring,constructorcomment) => Nil
case Preconstrprddef(constructorsym,preselectorlist,prioint,
constructorcomment,constructorprdsym,prdprioint,constructorprdcomment) =>
// The test predicate maps the target sort to bool and is consed in front of the constructor and
// selector declarations.
Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment)::
(if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment) ::
(preselectorlist map (preselector =>
sigdefconstrs.mkfctdef(preselector.selectorsym,List(Presort(targetsortsym)),
preselector.pretype,preselector.prioint,preselector.selectorcomment))))
case Preconstrintprddef(constructorint,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
// Only the predicate is declared; the literal itself gets no function.
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment))
case Preconstrstringprddef(conststring,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment))
}

//like preconstructordef_opdefs, but also declares an update function sel:= for each selector
def preconstructorsetdef_opdefs(targetsortsym : Symbol) : List[Fctdef] =
this match {
// Each selector sel contributes two declarations in order: sel : target → type, then sel:= :
// target × type → target, with the fixed priority -12 and the selector's comment. For example,
// selectors a and b give mk, a, a:=, b, b:=.
case Preconstrdef(constructorsym,preselectorlist,prioint,constructorcomment) =>
(if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment) ::
primitive.mapcan ((preselector: Preselector) =>
List(sigdefconstrs.mkfctdef(preselector.selectorsym,List(Presort(targetsortsym)),
preselector.pretype,preselector.prioint,preselector.selectorcomment),
sigdefconstrs.mkfctdef(Symbol(preselector.selectorsym.name + ":="),List(Presort(targetsortsym),preselector.pretype),
Presort(targetsortsym),-12,preselector.selectorcomment)),
preselectorlist))
case Preconstrintdef(constructorint,constructorcomment) => Nil
case Preconstrstringdef(conststring,constructorcomment) => Nil
// Same layout as above, with the predicate first; here the update name is built by
// stringfuns.concat from the selector name and ":=".
case Preconstrprddef(constructorsym,preselectorlist,prioint,
constructorcomment,constructorprdsym,prdprioint,constructorprdcomment) =>
Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment)::
(if (preselectorlist.isEmpty)
List(sigdefconstrs.mkfctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment) ::
primitive.mapcan ((preselector: Preselector) =>
List(sigdefconstrs.mkfctdef(preselector.selectorsym,List(Presort(targetsortsym)),
preselector.pretype,preselector.prioint,preselector.selectorcomment),
sigdefconstrs.mkfctdef(Symbol(stringfuns.concat(List(preselector.selectorsym.name ,":="))),List(Presort(targetsortsym),preselector.pretype),
Presort(targetsortsym),-12,preselector.selectorcomment)),
preselectorlist))
// Integer and string constants with a predicate add only the predicate, as they have no selectors
// to read or update.
case Preconstrintprddef(constructorint,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(sigdefconstrs.mkfctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment))
case Preconstrstringprddef(conststring,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(sigdefconstrs.mkfctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment))
}

//like preconstructordef_opdefs, but without the selector functions
def newpreconstructordef_opdefs(targetsortsym : Symbol) : List[Fctdef] =
this match {
// Selectors only supply the argument types here: selectors a of sort nat and b of sort list give
// just mk : nat × list → target, with no a or b declared.
case Preconstrdef(constructorsym,preselectorlist,prioint,constructorcomment) =>
if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else List(sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment))
case Preconstrintdef(constructorint,constructorcomment) => Nil
case Preconstrstringdef(conststring,constructorcomment) => Nil
// The predicate still precedes the constructor, so this case yields at most two declarations.
case Preconstrprddef(constructorsym,preselectorlist,prioint,
constructorcomment,constructorprdsym,prdprioint,constructorprdcomment) =>
Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment)::
(if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else List(sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment)))
case Preconstrintprddef(constructorint,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),prdprioint,constructorprdcomment))
case Preconstrstringprddef(conststring,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),prdprioint,constructorprdcomment))
}

//same result as newpreconstructordef_opdefs
def newpreconstructorsetdef_opdefs(targetsortsym : Symbol) : List[Fctdef] =
this match {
// Each case matches newpreconstructordef_opdefs, so no sel:= update functions appear, unlike
// preconstructorsetdef_opdefs.
case Preconstrdef(constructorsym,preselectorlist,prioint,constructorcomment) =>
if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else List(sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment))
case Preconstrintdef(constructorint,constructorcomment) => Nil
case Preconstrstringdef(conststring,constructorcomment) => Nil
case Preconstrprddef(constructorsym,preselectorlist,prioint,
constructorcomment,constructorprdsym,prdprioint,constructorprdcomment) =>
Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),
prdprioint,constructorprdcomment)::
(if (preselectorlist.isEmpty)
List(Fctdef(constructorsym,Nil,Presort(targetsortsym),0,constructorcomment))
else List(sigdefconstrs.mkfctdef(constructorsym,preselectorlist map (_.pretype),
Presort(targetsortsym),prioint,constructorcomment)))
case Preconstrintprddef(constructorint,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),prdprioint,constructorprdcomment))
case Preconstrstringprddef(conststring,constructorcomment,
constructorprdsym,prdprioint,constructorprdcomment) =>
List(Fctdef(constructorprdsym,List(Presort(targetsortsym)),Presort('bool),prdprioint,constructorprdcomment))
}

/**
 * The patterns above bind selector lists positionally. This Nil is what a case reads when it names
 * preselectorlist without binding it, unless a subclass overrides the member.
 */
def preselectorlist : List [Preselector] = Nil
}
