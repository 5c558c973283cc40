package kiv.latex

import kiv.instantiation.Substlist

/** LaTeX text of a substitution. */
trait LatexSubstlist { this: Substlist =>
  /**
   * The pairs "x <- t", after " with " if withp; "" for the empty substitution. Pairs too long
   * for one line come one per line, each further line after the prefix.
   */
  def pp_latex_substlist(prefix : String, withp : Boolean) : String =
    if (suvarlist.isEmpty) ""
    else {
      val pairs = suvarlist.zip(sutermlist).map(p => latexsequent.latex_substlist(List(p)))
      val oneline = pairs.mkString(", ")
      (if (withp) " with " else "") +
        (if (oneline.length <= latexbasic.param_latex_short_text) oneline else pairs.mkString(",\\\\\n" + prefix))
    }
}
