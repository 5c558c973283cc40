package kiv.prog

import kiv.expr.Expr

trait DLTLprogpExpr {
  this: Expr =>

  /** An expression of dynamic logic has static variables only; dynamic ones belong to temporal logic. */
  def DLp : Boolean = vars_expr.forall(!_.flexiblep)
}
