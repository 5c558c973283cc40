/*
 * Formats a heuristic pattern entry as a LaTeX minipage. The minipage lists the needed and
 * forbidden antecedent and succedent formulas, the rule to apply, its arguments and when it is
 * applied. The entry is first brought into its internal form, whose fields feed each line.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.heuristic._

trait LatexPrintPatternEntry{ self: PatternEntry =>

  /// interface to latex-printer
  def latex_modspec_rule : String  = {
    // Entries not already internal are converted, and the cast assumes both paths yield a
    // Modspecintern.
    val ru = (if (modspecinternp) self else convert_to_intern_modspec).asInstanceOf[Modspecintern]
    val fmas1 = ru.neededantfmas
    val fmas2 = ru.neededsucfmas
    val fmas3 = ru.forbiddenantfmas
    val fmas4 = ru.forbiddensucfmas
    val runa = ru.rulename
    val ruarg = ru.ruleargs
    val bo1 = ru.modspecbool1
    val bo2 = ru.modspecbool2
    val tf1 = prettyprint.lformat("Needed left: ~A \\\\~%", if (fmas1.isEmpty) "-" else latexsequent.latex_flist(true, "", fmas1))
    val tf2 = prettyprint.lformat("Needed right: ~A \\\\~%", if (fmas2.isEmpty) "-" else latexsequent.latex_flist(true, "", fmas2))
    // Needed lines show "-" when empty, but forbidden lines are left out entirely.
    val tf3 = if (fmas3.isEmpty) "" else prettyprint.lformat("Forbidden left: ~A \\\\~%", latexsequent.latex_flist(true, "", fmas3))
    val tf4 = if (fmas4.isEmpty) "" else prettyprint.lformat("Forbidden right: ~A \\\\~%", latexsequent.latex_flist(true, "", fmas4))
    val truna = prettyprint.lformat("Rule: ~A \\\\", latexsym.latex(runa))
    val targ = if (ruarg.emptyargp) "" else prettyprint.lformat("With arguments: ~A \\\\~%", ruarg.latex_rulearg)
    // The flag pair selects the mode: both false gives always, only the first gives once with same
    // instance, and only the second gives once.
    val whenp = prettyprint.lformat("Apply rule: {\\em ~A}~%",
                  if (!bo1 && !bo2) "always" else if (bo1 && !bo2) "once with same instance" else if (!bo1 && bo2) "once" else "don't know")
     // Both flags set has no named mode, so only a fixed "Unknown rule" box is printed and every
     // other line is dropped.
     if ( bo1 && bo2 )
      prettyprint.lformat("\\begin{minipage}{0.8\\textwidth}~%{\\em Unknown rule}~%\\end{minipage}~%")
    else prettyprint.lformat("\\begin{minipage}{0.8\\textwidth}~%~A~A~A~A~A~A~A\\end{minipage}~%", tf1, tf2, tf3, tf4, truna, targ, whenp)
  }

} // end of patternentry extension
