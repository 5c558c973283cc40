package kiv.heuristic

import kiv.expr.Expr

/** The clauses of a formula for the rewrite heuristic: its conjuncts, each split into its literals (disjuncts; a -> b gives not a, b). */
trait RewriteClausesExpr {
  this: Expr =>

  def fma_to_clauses : List[List[Expr]] =
    if (conp) fma1.fma_to_clauses ::: fma2.fma_to_clauses
    else List(clause_literals)

  def clause_literals : List[Expr] =
    if (disp) fma1.clause_literals ::: fma2.clause_literals
    else if (impp) fma1.negate :: fma2.clause_literals
    else List(this)
}
