package kiv.rule

import kiv.expr.Expr
import kiv.expr.exprfuns.{mkcon, mkdis, mkimp, mkneg}
import kiv.util.basicfuns.fail

/** What the quantifier and lemma rules need of a formula. */
trait QuantsExpr {
  this: Expr =>

  /** The formula with the equations replaced by false where they occur with the polarity replpos. */
  private[rule] def repl_eqs_by_false(eqs : List[Expr], pos : Boolean, replpos : Boolean) : Expr =
    if (pos == replpos && eqs.contains(this)) kiv.signature.globalsig.bool_false
    else if (negp) mkneg(fma.repl_eqs_by_false(eqs, !pos, replpos))
    else if (conp) mkcon(fma1.repl_eqs_by_false(eqs, pos, replpos), fma2.repl_eqs_by_false(eqs, pos, replpos))
    else if (disp) mkdis(fma1.repl_eqs_by_false(eqs, pos, replpos), fma2.repl_eqs_by_false(eqs, pos, replpos))
    else if (impp) mkimp(fma1.repl_eqs_by_false(eqs, !pos, replpos), fma2.repl_eqs_by_false(eqs, pos, replpos))
    else this

  /**
   * The body of a universal formula in the antecedent with the equations of the variable and its
   * instance replaced by false where they occur negatively: the result follows from the body, and
   * the instance covers the case the equations describe. Fails if nothing is replaced.
   */
  def repl_by_false_all(eqs : List[Expr]) : Expr = { val res = repl_eqs_by_false(eqs, true, false); if (res == this) fail() else res }

  /** As repl_by_false_all for an existential formula in the succedent: replaced where they occur positively. */
  def repl_by_false_ex(eqs : List[Expr]) : Expr = { val res = repl_eqs_by_false(eqs, true, true); if (res == this) fail() else res }

  /** A formula whose variables (free and bound) are all static, so it holds in all states alike if in one. */
  def tl_staticp : Boolean = variables.forall(!_.flexiblep)
}
