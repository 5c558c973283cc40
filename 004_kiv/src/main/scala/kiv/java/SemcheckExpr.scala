/*
 * Replaces terms pairwise, left to right, in this formula, feeding each substitution's result into
 * the next.
 */
package kiv.java

import kiv.expr.Expr
import kiv.util.primitive

trait SemcheckExpr
{this: Expr =>
    def subst_terms_in_fma(trms1: List[Expr], trms2: List[Expr]) : Expr =
    primitive.foldLeft2((x : Expr, trm1 : Expr, trm2 : Expr) => x.subst_term(trm1, trm2, Nil, Nil)._1, this, trms1, trms2)

}
