package kiv.simplifier

import kiv.expr.{Expr, Type}
import kiv.proof.Seq
import kiv.util.KivType

/**
 * The simplifier rules of a unit, stored in discrimination nets: rewrite rules per operation (one
 * continuation per rewrite symbol), the associative and the commutative functions, equations and
 * predicates usable in the antecedent and in the succedent, and the rewrite rules of modfun terms.
 */
abstract class Simpllist extends KivType {
  def rewrite : List[(Expr, List[Cont])]
  def assocfcts : List[(Expr, Csimprule)]
  def commfcts : List[(Expr, Csimprule)]
  def eqant : List[(Type, (Mterm, List[(Expr, List[(Expr, Csimprule)])]))]
  def predant : List[(Expr, Cont)]
  def eqsuc : List[(Type, Mterm)]
  def predsuc : List[(Expr, Cont)]
  def modfunrewrite : List[(Type, Mterm)]

  /** The rules are used directly from the nets, so no functions have to be generated first. */
  def maybe_install_rewrite_functions() : Unit = ()
  def maybe_install_forward_functions() : Unit = ()
}

case class Dlsimpllist(rewrite : List[(Expr, List[Cont])], assocfcts : List[(Expr, Csimprule)],
                       commfcts : List[(Expr, Csimprule)],
                       eqant : List[(Type, (Mterm, List[(Expr, List[(Expr, Csimprule)])]))],
                       predant : List[(Expr, Cont)], eqsuc : List[(Type, Mterm)], predsuc : List[(Expr, Cont)],
                       modfunrewrite : List[(Type, Mterm)]) extends Simpllist

object Simpllist {
  val null_dlsimpllist : Simpllist = Dlsimpllist(Nil, Nil, Nil, Nil, Nil, Nil, Nil, Nil)
}

/** A lemma sequent with the simplifier features it is used for. */
case class SeqWithFeatures(seq : Seq, features : List[String]) extends KivType

object SeqWithFeatures {
  /** The features that make a lemma a simplifier rule. */
  val allsimpfeatures : List[String] = List("simp", "localsimp")
}

/**
 * The simplifier data of a unit: the rewrite rules, the forward rules, the easy rules (literals and
 * formulas with their polarity) used to find instances, and the formulas forwarded from the start.
 */
case class Datasimpstuff(dsimplist : Simpllist, forwardrules : Simpllist,
                         deasyrules : (List[Expr], List[(Expr, Boolean)]), selvt : List[Expr]) extends KivType

/** The forward rules of one simplifier run and the formulas already forwarded in the goal. */
case class Forwardsimpinfo(theforwardrules : Simpllist, alreadyforwardedfmas : List[Expr]) extends KivType

object Forwardsimpinfo {
  def empty_forwardsimpinfo(simpstuff : Datasimpstuff) : Forwardsimpinfo = Forwardsimpinfo(simpstuff.forwardrules, Nil)
}

/** Switches and the rules of the current simplifier run. */
object globalsimpopts {
  var simp_debug : Boolean = false
  var simp_debug2 : Boolean = false
  /** Conditions of rules are simplified recursively only below this level. */
  var simp_maxlevel : Int = 3
  var simp_simpstuff : Datasimpstuff = null

  /** The associative (commutative) functions of the current run; none when no run has started. */
  def globalassocfcts() : List[Expr] = if (simp_simpstuff == null) Nil else simp_simpstuff.dsimplist.assocfcts.map(_._1)
  def globalcommfcts() : List[Expr] = if (simp_simpstuff == null) Nil else simp_simpstuff.dsimplist.commfcts.map(_._1)
}
