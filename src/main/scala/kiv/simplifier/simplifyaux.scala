package kiv.simplifier

import kiv.expr.{Expr, FormulaPattern}
import kiv.proof.Fmainfo

/** Helpers of the simplifier loop: axiom tests and equation lists. */
object simplifyaux {

  /** The equation with its sides swapped. */
  private def flipped(eq : Expr) : Expr = FormulaPattern.Eq(eq.term2, eq.term1)

  private def member_eq(eq : Expr, eqs : List[Expr]) : Boolean = eqs.contains(eq) || eqs.contains(flipped(eq))

  /** Some succedent equation has equal sides. */
  def ax_reflex_suc(suceqs : List[Expr]) : Boolean = suceqs.exists(eq => eq.term1 == eq.term2)

  /** phi occurs in fmas modulo the associative and commutative functions of the current run. */
  def member_mod_ac_expr(phi : Expr, fmas : List[Expr]) : Boolean = {
    val stuff = globalsimpopts.simp_simpstuff
    if (stuff == null) fmas.contains(phi)
    else fmas.exists(psi => psi.eql_mod_ac(phi))
  }

  /** Some formula of fmas1 occurs in fmas2 modulo AC (the sequent is an axiom). */
  def simplify_axiom_test_h(fmas1 : List[Expr], fmas2 : List[Expr]) : Boolean =
    fmas1.exists(phi => member_mod_ac_expr(phi, fmas2))

  /** The first non-null result of f on the list, null if there is none. */
  def trynull(f : Expr => Expr, li : List[Expr]) : Expr = {
    for (x <- li) { val res = f(x); if (res != null) return res }
    null
  }

  /** eqs1 with the equations of eqs2 that it holds in neither orientation. */
  def insert_eqli(eqs1 : List[Expr], eqs2 : List[Expr]) : List[Expr] =
    eqs1 ::: eqs2.filterNot(eq => member_eq(eq, eqs1))

  def insert_neweqli(eqs1 : List[(Expr, Fmainfo)], eqs2 : List[(Expr, Fmainfo)]) : List[(Expr, Fmainfo)] = {
    val fmas1 = eqs1.map(_._1)
    eqs1 ::: eqs2.filterNot(eq => member_eq(eq._1, fmas1))
  }

  /** eqs1 without the equations that eqs2 holds in either orientation. */
  def eqli_newdifference(eqs1 : List[(Expr, Fmainfo)], eqs2 : List[(Expr, Fmainfo)]) : List[(Expr, Fmainfo)] = {
    val fmas2 = eqs2.map(_._1)
    eqs1.filterNot(eq => member_eq(eq._1, fmas2))
  }
}
