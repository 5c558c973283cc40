package kiv.latex

import kiv.expr.Expr
import kiv.printer.prettyprint
import kiv.proof.Seq
import latexsym._

object latexsequent {
  /** The formulas separated by commas, or with commap false one on each line after the prefix. */
  def latex_flist(commap : Boolean, prefix : String, fmas : List[Expr]) : String =
    if (commap) prettyprint.lformat("~A~{~A~^, ~}", prefix, fmas map (latex(_)))
    else prettyprint.lformat("~{~A~A~^\\\\~%~}", fmas flatMap (fma => List(prefix, latex(fma))))

  /** A substitution as a list of "x <- t". */
  def latex_substlist(subst : List[(Expr, Expr)]) : String =
    prettyprint.lformat("~{~A $\\leftarrow$ ~A~^, ~}", subst flatMap (p => List(latex(p._1), latex(p._2))))

  /** The premises of a step, numbered from the first. */
  def latex_seqlist(ind_hyp : Boolean, seqs : List[Seq]) : String =
    latexprint.latex_new_goals_seqlist(ind_hyp, 1, seqs)
}
