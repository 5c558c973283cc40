package kiv.simplifier

import kiv.expr.{Expr, Xov}
import kiv.expr.FormulaPattern._
import kiv.rewrite.rewriting
import kiv.signature.globalsig
import kiv.util.primitive

/**
 * Simplifying one formula: the side formulas of the sequent, whether the formula is in the
 * antecedent, whether a formula given by the side formulas may be discarded, whether it comes
 * from a dl formula (rules must then keep the definedness conditions), whether this is the first
 * round, the nesting level of condition proofs and the record of the run.
 */
case class SimpExpEnv(env_strseq : Structseq, env_antp : Boolean, env_discardp : Boolean, env_dlprogp : Boolean,
                      env_firstround : Boolean, env_level : Int, env_used : SimpUsedEnv) {
  def setnoDLprog : SimpExpEnv = copy(env_dlprogp = false)

  /** For proving a condition of a rule: in the succedent, one level deeper, nothing discarded. */
  def setSucInvnoDiscNoFirstround : SimpExpEnv =
    copy(env_antp = false, env_discardp = false, env_firstround = false, env_level = env_level + 1)

  /** phi simplified; null if nothing changed. */
  def simplify_expr0_toplevel(phi : Expr, inseqs : List[Expr]) : Expr = {
    val res = simplify_expr0_check(phi, inseqs)
    if (res == phi) null else res
  }

  /**
   * phi simplified by the rewrite rules of the run, innermost terms first, with the equations
   * inseqs assumed besides the side formulas. A formula that the side formulas give on its own
   * side is true in the antecedent and false in the succedent, if it may be discarded; one they
   * give on the other side (the sequent is an axiom) is false in the antecedent, true in the succedent.
   */
  def simplify_expr0_check(phi : Expr, inseqs : List[Expr]) : Expr = {
    val env = if (inseqs.isEmpty) this
              else copy(env_strseq = env_strseq.setAnteqs(primitive.detunion(env_strseq.anteqs, inseqs.filter(_.equp))))
    val ss = env.env_strseq
    val (ant, suc) = (ss.anteqs ::: ss.antpreds ::: ss.antothers, ss.suceqs ::: ss.sucpreds ::: ss.sucothers)
    val (given, opposite) = if (env_antp) (ant, suc) else (suc, ant)
    if (env_discardp && given.contains(phi)) { env_used.setSimplified(); if (env_antp) True() else False() }
    else if (opposite.contains(phi)) { env_used.setSimplified(); if (env_antp) False() else True() }
    else env.simp(phi)
  }

  private def simp(e : Expr) : Expr = {
    val e1 = if (e.openparts.isDefined) e.mapparts(simp) else e
    val e2 = e1 match {
      case Neg(True()) => False()
      case Neg(False()) => True()
      case Neg(Neg(f)) => f
      case Con(True(), f) => f
      case Con(f, True()) => f
      case Con(False(), _) | Con(_, False()) => False()
      case Dis(False(), f) => f
      case Dis(f, False()) => f
      case Dis(True(), _) | Dis(_, True()) => True()
      case Imp(True(), f) => f
      case Imp(False(), _) | Imp(_, True()) => True()
      case _ if e1.equp && e1.term1 == e1.term2 => True()
      // a variable of no program formula that an equation of the antecedent gives (its other side, a variable
      // only on the right, doesn't hold it)
      case x : Xov if !x.flexiblep && !(env_strseq.antdls ::: env_strseq.sucdls).exists(_.free.contains(x)) =>
        env_strseq.anteqs.collectFirst { case eq if eq.term1 == x && !eq.term2.free.contains(x) => eq.term2
                                         case eq if eq.term2 == x && !eq.term1.xovp && !eq.term1.free.contains(x) => eq.term1 }.getOrElse(e1)
      case _ if e1.app =>
        val (f, args, n) = e1.split_ap
        val res = rewriting.apply_n(f, n, args, this)
        if (res == null) e1 else simp(res)
      case _ if e1.opp =>
        val res = rewriting.apply_n(e1, 0, Nil, this)
        if (res == null) e1 else simp(res)
      case _ => e1
    }
    if (e2 ne e1) env_used.setSimplified()
    e2
  }
}
