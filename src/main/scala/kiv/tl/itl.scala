package kiv.tl

import kiv.expr.{Expr, Xov, variables}

object itl {
  /**
   * A variable for each expression: variables stand for themselves, any other expression gets a
   * fresh variable of its type (static unless flexiblep), named like the specification's variables
   * specvars, avoiding forbs, the variables of the expressions and each other.
   */
  def new_vars_for_exprs(exprs : List[Expr], forbs : List[Xov], specvars : List[Xov], flexiblep : Boolean) : List[Xov] =
    exprs.foldLeft((List[Xov](), forbs ::: exprs.flatMap(_.variables))) { case ((news, forb), expr) =>
      expr match {
        case x : Xov => (x :: news, forb)
        case _ =>
          val nx = variables.newvarsforsorts(List(expr.typ), List(flexiblep), forb, specvars).head
          (nx :: news, nx :: forb)
      }
    }._1.reverse
}
