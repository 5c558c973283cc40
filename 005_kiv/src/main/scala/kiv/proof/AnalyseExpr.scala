/*
 * Declares an empty mixin that can only be mixed into Expr and adds no members.
 */
package kiv.proof

import kiv.expr.Expr

trait AnalyseExpr {
  this: Expr =>

}
