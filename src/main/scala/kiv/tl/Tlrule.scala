package kiv.tl

import kiv.mvmatch.PatMatch
import kiv.util.{Hashval, KivType}

/**
 * A temporal rule, registered under the kind of formula it applies to. Applied to a state it
 * fails or gives its options: a name and the (delayed) resulting state each.
 */
case class Tlrule[A, B](r_hash : Hashval, r_name : String,
                   r_func : Tlstate[A] => List[(String, () => Tlstate[B])]) extends KivType

/** A strategy turns a rule into one that applies it in a context (e.g. under a box). */
case class Strategy[A, B](s_hash : Hashval, s_func : Tlrule[A, B] => Tlrule[A, B]) extends KivType

/**
 * A primitive rule: the test gives the rule argument (or fails), the application the new state.
 */
case class Primrule[A, R](primr_hash : Hashval, primr_name : String, primr_testfunc : Tlstate[A] => R,
                          primr_appfunc : (Tlstate[A], R) => Tlstate[A]) extends KivType

/**
 * A monotonicity lemma: down gives the state of the subgoal and the match of the lemma, up puts
 * the rewritten subgoal back into the goal.
 */
case class Primsublem(prims_name : String, prims_downfun : Tlstate[Tlseq] => (Tlstate[Tlseq], List[PatMatch]),
                      prims_upfun : (Tlstate[Tlseq], List[PatMatch], Tlstate[Tlseq]) => Tlstate[Tlseq]) extends KivType
