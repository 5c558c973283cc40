package kiv.latex

import kiv.expr.{Expr, formulafct}
import kiv.printer.prettyprint
import kiv.proof.Seq
import latexbasic.{fits_line, param_latex_short_text}

/** LaTeX text of sequents: antecedent, turnstile, succedent. */
trait LatexSequentSeq {
  this: Seq =>

  /** With ind_hyp false the induction hypothesis in the antecedent is shown as "Ind-Hyp". */
  def latex_seq(ind_hyp : Boolean) : String = {
    val indhyp = formulafct.find_ind_hyp_lazy(ant)
    val abbrevs = if (ind_hyp || indhyp == 0) Nil else List((ant(indhyp - 1), "Ind-Hyp"))
    pp_latex_seq_abbrevs(abbrevs, true, param_latex_short_text)
  }

  def pp_latex_seq(bracketsp : Boolean, text_width : Int) : String = pp_latex_seq_abbrevs(Nil, bracketsp, text_width)

  /**
   * The formulas given with an abbreviation print as it. A sequent that fits on one line is
   * printed on one, otherwise each formula gets its own lines.
   */
  def pp_latex_seq_abbrevs(abbrevs : List[(Expr, String)], bracketsp : Boolean, text_width : Int) : String = {
    def fma(phi : Expr) : String = abbrevs.find(_._1 == phi) match {
      case Some((_, name)) => latexsym.latex(name)
      case None => latexbasic.pp_latex_fma(phi, 0, "", bracketsp, text_width)
    }
    if (fits_line(0, this, text_width))
      prettyprint.lformat("~{~A~^, ~} $\\vdash$ ~{~A~^, ~}", ant map fma, suc map fma)
    else
      prettyprint.lformat("~{~A~^,\\\\~%~}\\\\~%$\\vdash$ ~{~A~^,\\\\~%~}", ant map fma, suc map fma)
  }

  /**
   * The condensed sequent: the antecedent formulas from position from to before position to
   * (1-based, as found equal to those of the goal before) print as dots, the induction hypothesis
   * at position indhyp (0 if none) as "Ind-Hyp".
   */
  def latex_short_seq(indhyp : Int, from : Int, to : Int) : String = {
    val lant = ant.zipWithIndex.flatMap { case (phi, i) =>
      val pos = i + 1
      if (pos == indhyp) List("Ind-Hyp")
      else if (from <= pos && pos < to) (if (pos == from) List("\\ldots") else Nil)
      else List(latexbasic.latex_fma(phi, true, ""))
    }
    prettyprint.lformat("~{~A~^, ~} $\\vdash$ ~{~A~^, ~}", lant, suc map (latexbasic.latex_fma(_, true, "")))
  }

  /** The sequent as an axiom from column offset on: a sequent of one succedent formula as that formula. */
  def pp_latex_seqfma_offset(offset : Int, bracketsp : Boolean, prefix : String, text_width : Int) : String =
    if (ant.isEmpty && suc.length == 1) latexbasic.pp_latex_fma(suc.head, offset, prefix, bracketsp, text_width)
    else pp_latex_seq(bracketsp, text_width)
}
