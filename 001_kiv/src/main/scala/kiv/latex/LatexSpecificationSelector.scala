/*
 * Renders a selector declaration: the selector function's symbol, ":", its target type and its
 * non-forced priority suffix.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.Selector

trait LatexSpecificationSelector {
  this: Selector =>

   def latex_selectordef  = {
    val lsym = selectorfct.latex_fctprddef_sym
    val lprio = selectorfct.latex_fctprddef_prio(false)
    prettyprint.lformat("~A : ~A ~A;", lsym, selectorfct.targettype.latex_type, lprio)
  }
}
