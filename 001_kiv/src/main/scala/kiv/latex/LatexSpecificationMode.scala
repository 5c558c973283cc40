/*
 * Renders a procedure mode as LaTeX: value-parameter sorts joined by ×, then var-parameter sorts.
 * The _tab form emits & column cells for a procedure table, and the other form is inline.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.prog.Mode

trait LatexSpecificationMode {
  this: Mode =>

   def latex_procdef_mode_tab = {
    val lvals = prettyprint.lformat("~{~A~^ $\\times$ ~}", mvalueparams map (_.latex_basictype))
    val var_ps = mvarparams map (_.latex_basictype)
    // No var parameters leaves the second cell empty. Otherwise a colon precedes them, and one
    // sort is printed without the join.
    val lvars =
      if(var_ps.isEmpty) ""
      else if(1 == var_ps.length) prettyprint.lformat(": ~A", var_ps.head)
      else prettyprint.lformat(": ~{~A~^ $\\times$ ~}", var_ps)
    prettyprint.lformat("& ~A & ~A", lvals, lvars)
  }

   def latex_procdef_mode = {
    val lvals = prettyprint.lformat("~{~A~^$\\times$ ~}", mvalueparams map (_.latex_basictype))
    val var_ps = mvarparams map (_.latex_basictype)
    // Unlike the tabular form, the " : " in the result is always emitted, even when there are no
    // var parameters.
    val lvars =
      if(var_ps.isEmpty) ""
      else if(1 == var_ps.length) var_ps.head
      else prettyprint.lformat("~{~A~^ $\\times$ ~}", var_ps)
    prettyprint.lformat("~A : ~A", lvals, lvars)
  }
}
