/*
 * Renders a theorem list as the axiom part of a spec. In long mode every axiom becomes a numbered
 * fma environment guarded by an \ifdef; otherwise each axiom is rendered compactly by pp_latex_ax.
 * latex_axiomlist adds the generator list, an optional "axioms" heading and separators.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.{TheoremList, Gen}
import kiv.spec.TheoremList._
import kiv.util.string._
import kiv.util.morestringfuns._
import latexbasic._
import latexsequent._

trait LatexSpecificationTheoremList {
  this: TheoremList =>

  /**
   * Numbers axioms from no upward by recursing on the tail with no + 1. The \ifdef key is the
   * letters of str plus no formatted by int_To_qhex with width 2. Each newline in the theorem's
   * plain printed form becomes newline plus "%", so the whole text stays a LaTeX comment.
   */
  def pp_latex_axs_plus(str : String, no: Int, text_width : Int) : List[String] =
    if (theoremlist.isEmpty) List()
    else  {
      val lfma = theoremlist.head.pp_latex_ax(0, "", false, text_width)
      val ax_no = int_To_qhex(no, 2)
      val com = replace_string(prettyprint.lformat("~%"), 
			       prettyprint.lformat("~%%"),
			       prettyprint.lformat("~A", theoremlist.head))
      val entr = prettyprint.lformat("\\ifdef{~A~A}~2%" +
			  "% Axiom ~A~%" +
			  "%~A~%~\n                              " +
			  "\\begin{fma}\\\\label{~A ~A}~%~A;~%\\end{fma}", 
		         keep_only_letters(str), ax_no, no, com, str, no, lfma)
       entr :: theoremlist.tail.pp_latex_axs_plus(str, no + 1, text_width)
    }


  def latex_axiomlist(spec_name: String, gens: List[Gen], longp: Boolean, with_keyp : Boolean)  = {
    val lgen = latex_genlist(gens)
    val lfmas =
      if (longp) theoremlist.pp_latex_axs_plus(spec_name, 1, param_latex_short_text)
      else theoremlist map (phi =>
		    phi.pp_latex_ax(0, "", false, param_latex_short_text))
    // The separator between generators and axioms is empty when there are no generators. Otherwise
    // it is a blank line in long mode or a line break in short mode.
    val betw =
      if (gens == List()) ""
      else if (longp) prettyprint.lformat("~2%")
      else prettyprint.lformat("\\\\~%")
    val pref = 
      // The heading text is the same for both values of longp; only with_keyp decides whether it
      // appears.
      if (with_keyp)
	if (longp) prettyprint.lformat("{\\bf axioms}~2%") 
        else prettyprint.lformat("{\\bf axioms}~2%") 
      else ""
    // With neither theorems nor generators the whole section is "". Short mode wraps it in
    // \bigskip spacing.
    if ((theoremlist == List()) && (gens == List())) ""
    else if (longp) prettyprint.lformat("~A~A~A~{~A~2%~}", pref, lgen, betw, lfmas)
    else prettyprint.lformat("~A~2%\\bigskip~2%~A~A~{~A~}~2%\\bigskip~2%", 
			     pref, lgen, betw, lfmas)
  }
  
}
