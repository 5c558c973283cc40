package kiv.rule

import kiv.expr.Expr
import kiv.gui.dialog_fct
import kiv.printer.prettyprint
import kiv.util.basicfuns.fail

/** The input a rule asks of the user. */
object ruleio {
  /**
   * The position (from 1) of the formula the rule is applied to: the only one that passes the
   * test, or the one the user selects if several do; fails if none does.
   */
  def get_position(fmas : List[Expr], rulename : String, test : Expr => Boolean) : Int =
    fmas.zipWithIndex.filter(x => test(x._1)) match {
      case Nil => fail()
      case List((_, i)) => i + 1
      case cands =>
        dialog_fct.select_elem(false, rulename, "Select a formula", cands.map(x => (prettyprint.xpp(x._1), x._2 + 1)), None)
    }
}
