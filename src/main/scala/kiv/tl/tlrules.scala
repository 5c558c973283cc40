package kiv.tl

import kiv.expr.Expr
import kiv.kivstate.Devinfo
import kiv.rule.{Anyrule, kivrules}

/** The rules of the temporal logic calculus. */
object tlrules {
  /** The temporal rules of the rule table: those whose name starts with "tl ". */
  def all_tl_rules : List[Anyrule] = kivrules.all_rules.filter(_.name.startsWith("tl "))

  /**
   * A formula whose variables "extract vars" can replace by static ones: an atomic formula with a
   * flexible free variable.
   */
  def extractvars_pred(pred : Expr, devinfo : Devinfo) : Boolean = pred.predp && pred.free.exists(_.flexiblep)
}
