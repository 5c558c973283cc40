package kiv.heuristic

import kiv.expr.{Expr, Termmv, Xov}
import kiv.mvmatch.{PatAp, PatExpr}

/** The pattern of a formula for cut rules: its free variables become metavariables of the same name and sort. */
trait MvtizeExpr {
  this: Expr =>

  def mvtize : PatExpr = mvtize_vars(free)

  def mvtize_vars(vars : List[Xov]) : PatExpr =
    if (xovp && vars.contains(this)) Termmv(xovsym, typ, flexiblep, !flexiblep)
    else if (app) PatAp(fct.mvtize_vars(vars), termlist.map(_.mvtize_vars(vars)))
    else this
}
