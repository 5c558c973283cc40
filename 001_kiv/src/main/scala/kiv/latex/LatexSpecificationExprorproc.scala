/*
 * Renders a mapping target as LaTeX: through latex on the procedure when isprocp holds, otherwise
 * through the expression's latex_expr.
 */
package kiv.latex

import kiv.module.Exprorproc
import latexsym._

trait LatexSpecificationExprorproc {
  this: Exprorproc =>

  def latex_exprorproc =
    if (isprocp) latex(proc)
    else expr.latex_expr
}
