/*
 * Renders a type as LaTeX: a sort through latex, a function type as its argument types joined by ×
 * and then \Imp and the result type. latex_basictype parenthesizes function types so they can
 * stand as arguments, giving for example "(nat $\times$ nat \Imp bool)".
 */
package kiv.latex

import kiv.expr.Type
import kiv.printer.prettyprint._
import latexsym._

trait LatexSpecificationType {
  this: Type =>

  def latex_basictype: String =
    if (sortp) latex(this)
    else
      lformat("(~{~A~^ $\\times$ ~} \\Imp ~A)", typelist map (_.latex_basictype), typ.latex_type)

  def latex_type: String =
    if (sortp) latex(this)
    else
      lformat("~{~A~^ $\\times$ ~} \\Imp ~A", typelist map (_.latex_basictype), typ.latex_type)
}
