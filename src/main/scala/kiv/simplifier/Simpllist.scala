package kiv.simplifier

import kiv.expr.{Expr, FormulaPattern, Type}
import kiv.proof.Seq
import kiv.signature.globalsig
import kiv.util.primitive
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

  /**
   * The associativity laws f(f(x, y), z) = f(x, f(y, z)) and the commutativity laws f(x, y) =
   * f(y, x) among the rules, entered as associative and commutative functions; the other rules.
   */
  def insert_assoc_and_comm(seqflist : List[SeqWithFeatures]) : (Simpllist, List[SeqWithFeatures]) =
    seqflist.foldLeft((this, List[SeqWithFeatures]())) { case ((sl, rest), sf) =>
      val seq = sf.seq
      val law = if (seq.ant.isEmpty && seq.suc.length == 1 && seq.suc.head.eqp) Some((seq.suc.head.term1, seq.suc.head.term2))
                else None
      def bin(t : Expr) = t.app && t.termlist.length == 2 && t.fct.opp
      law match {
        case Some((l, r)) if bin(l) && bin(r) && l.fct == r.fct && l.termlist.forall(_.xovp) && r.termlist.forall(_.xovp) &&
                             l.termlist.distinct.length == 2 && l.termlist == r.termlist.reverse =>
          (mtermfct.insert_commfcts((l.fct, Csimpseq(seq)), sl), rest)
        case Some((l, r)) if bin(l) && bin(r) && l.fct == r.fct && {
            val f = l.fct
            def assoc(a : Expr, b : Expr) = bin(a.termlist.head) && a.termlist.head.fct == f && bin(b.termlist(1)) &&
              b.termlist(1).fct == f && a.termlist.head.termlist ::: a.termlist.tail == b.termlist.head :: b.termlist(1).termlist &&
              (a.termlist.head.termlist ::: a.termlist.tail).forall(_.xovp)
            assoc(l, r) || assoc(r, l) } =>
          (mtermfct.insert_assocfcts((l.fct, Csimpseq(seq)), sl), rest)
        case _ => (sl, rest :+ sf)
      }
    }

  /**
   * The rules entered as rewrite rules: the last formula of the succedent (an equation with an
   * application or constant on the left, an equivalence or a negated predicate or a predicate) is
   * rewritten under the other formulas as conditions (an equivalence or a negation whose formula is an
   * equation rewrites that equation, the negation also with the sides swapped); the rules of no such form.
   */
  def generate_simplifierrules_h(destr : Boolean, seqflist : List[SeqWithFeatures]) : (Simpllist, List[SeqWithFeatures]) =
    seqflist.foldLeft((this, List[SeqWithFeatures]())) { case ((sl, rest), sf) =>
      val seq = sf.seq
      val rule = if (seq.suc.isEmpty) None else {
        val main = seq.suc.last
        if (main.eqp && !main.term1.xovp && (main.term1.app || main.term1.opp)) Some((main.term1, main.term2))
        else if (main.equivp && (main.fma1.predp || main.fma1.eqp)) Some((main.fma1, main.fma2))
        else if (main.negp && (main.fma.predp || main.fma.eqp)) Some((main.fma, globalsig.bool_false))
        else if (main.predp) Some((main, globalsig.bool_true))
        else None
      }
      // a negated equation makes the equation false written either way round (once where the two ways are one)
      val rules = rule.toList ::: rule.filter { case (eq, fls) => seq.suc.last.negp && eq.eqp && !mtermfct.symmetric_eqrule(eq, fls) }
                                      .map { case (eq, fls) => (FormulaPattern.Eq(eq.term2, eq.term1), fls) }.toList
      if (rules.isEmpty) (sl, rest :+ sf) else (rules.foldLeft(sl) { case (sl, (complex, simpl)) =>
          val conds = seq.ant ::: seq.suc.init.map(_.negate)
          val extravars = primitive.detdifference((simpl :: conds).flatMap(_.free).distinct, complex.free)
          val predsim = mtermfct.Predsimp(Nil, Nil, Nil, Nil, conds, complex, simpl, false, Csimpseq(seq), extravars)
          val (prd, args, n) = complex.split_ap
          // insertrew gives a new operation one continuation per rewrite symbol; operations carry none, so the entry
          // is made here, one continuation per application level of its type
          val (pos, memp) = mtermfct.oppos(prd.rwsym, sl.rewrite)
          val levels = Iterator.iterate(prd.typ)(_.typ).takeWhile(_.funtypep).length max 1
          val rewl = if (memp || prd.rwsyms.nonEmpty) sl.rewrite
                     else mtermfct.addatpos(pos, (prd, mtermfct.make_cont_list(destr, levels - 1, sl.assocfcts.exists(_._1 == prd))), sl.rewrite)
          val rew = mtermfct.insertrew(destr, prd, args, n max 1, predsim, rewl, sl.assocfcts.map(_._1),
                                       sl.commfcts.map(_._1), conds.isEmpty)
          Dlsimpllist(rew, sl.assocfcts, sl.commfcts, sl.eqant, sl.predant, sl.eqsuc, sl.predsuc, sl.modfunrewrite)
      }, rest)
    }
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
