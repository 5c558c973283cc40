package kiv.heuristic

import kiv.expr.Expr
import kiv.util._

trait RewriteExpr {
  this: Expr =>
  //Es darf in keiner Oder-klausel ein exists(all), oder All(exists) außerhalb von blöcken sein

  def is_no_inner_quantifier_fma(): Boolean = {
    // Every disjunct of every conjunct may carry at most one quantifier, possibly negated,
    // directly around a bxpp formula.
    primitive.mapcan((_: Expr).split_disjunction, split_conjunction).forall (phi =>
      if (phi.allp) phi.fma.bxpp
      else if (phi.exp) phi.fma.bxpp
      else if (phi.negp) {
        val phi1 = phi.fma
        if (phi1.allp) phi1.fma.bxpp
        else if (phi1.exp) phi1.fma.bxpp
        else phi1.bxpp
      } else phi.bxpp)
  }

}
