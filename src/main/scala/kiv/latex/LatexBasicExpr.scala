package kiv.latex

import kiv.expr.Expr

/** LaTeX text of terms and formulas; longer formulas are broken where the pretty printer breaks them. */
trait LatexBasicExpr {
  this: Expr =>

  def latex_term : String = latexsym.latex_term(this, 0, false)

  /** With bracketsp a compound formula is put in brackets. */
  def latex_fma(bracketsp : Boolean, prefix : String) : String = latexbasic.latex_fma(this, bracketsp, prefix)

  /** The formula from column offset on; each further line starts with the prefix. */
  def pp_latex_fma(offset : Int, prefix : String, bracketsp : Boolean, text_width : Int) : String =
    latexbasic.pp_latex_fma(this, offset, prefix, bracketsp, text_width)

  /** fitp: the caller knows the formula fits on the line. */
  def pp_latex_fma_plus(offset : Int, prefix : String, bracketsp : Boolean, fitp : Boolean, text_width : Int) : String =
    if (fitp) latex_fma(bracketsp, "") else pp_latex_fma(offset, prefix, bracketsp, text_width)
}
