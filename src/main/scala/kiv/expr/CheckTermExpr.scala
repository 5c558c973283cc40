package kiv.expr

import kiv.basic.Usererror
import kiv.printer.prettyprint.lformat

trait CheckTermExpr {
  this: Expr =>

  /** Checks an expression read in as a term: it must be of predicate logic (no programs, no temporal operators). */
  def check_term : Unit =
    if (!plfmap) throw Usererror(List(lformat("~A is not a term of predicate logic.", this)))
}
