/*
 * Adds to Expr two recursive checks that an expression is built only from opp, xovp, exprmvp, popp
 * or literal nodes, or from applications, quantifiers or lambdas whose parts pass the same check.
 */
package kiv.expr

import kiv.util.basicfuns._

trait ExprConstrsExpr {this:Expr =>

  def apexprs:List[Expr] = if (app) fct::termlist else throw mktypeerror(List("typeerror in apexprs"))
  
  def plfma_or_exprmvp:Boolean =
    opp || xovp || primep || dprimep || (progexprp && prog.pblockedp) || exprmvp || 
    (app && apexprs.forall(_.plfma_or_exprmvp)) ||
    (allp || exp) && fma.plfma_or_exprmvp || (lambdap && lambdaexpr.plfma_or_exprmvp) || numexprp ||
    numintp || numstringp || popp

  /**
   * Like plfma_or_exprmvp, but a prime, a double prime or a blocked program anywhere makes it
   * false.
   */
  def unprimedplfma_or_exprmvp:Boolean =
    opp || xovp || exprmvp ||
    (app && apexprs.forall(_.unprimedplfma_or_exprmvp)) ||
    (allp || exp) && fma.unprimedplfma_or_exprmvp || (lambdap && lambdaexpr.unprimedplfma_or_exprmvp) || numexprp ||
    numintp || numstringp || popp

}
