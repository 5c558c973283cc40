/*
 * Produces LaTeX fragments that describe a proof rule's argument. latex_rulearg_plus matches on
 * the argument kind and renders the text that follows the rule name, usually with a leading space
 * and a word such as "with" or "for"; latex_rulearg is its prefix-free form. latex_rest_infos
 * instead picks its text by rule name and by the argument's kind tests, and the goal headers in
 * latexprint append it after "Applied".
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.proof.treeconstrs._
import kiv.rule._
import kiv.util.listfct

trait LatexPrintRulearg{ self: Rulearg =>

  /**
   * The prefix is only forwarded to the Crewritearg substitution printer, and other kinds ignore
   * it. Progarg and unlisted kinds render as the empty string.
   */
  def latex_rulearg_plus(prefix : String) : String = self match {
    case Emptyarg                                                             => ""
    case Fmaarg(thefmaarg)                                                    =>
      val fmastring = thefmaarg.latex_fma(true, "")
      // Long formulas are suppressed: a rendering of 40 or more characters yields the empty
      // string, not a shortened one.
      if (fmastring.length < 40)
        fmastring
      else ""
    case Fmaposarg(thefmapos)                                                 =>
      prettyprint.lformat(" ~A", thefmapos.thepos)
    case Substlistarg(substlist)                                              =>
      // The substitution's variable list and term list are merged with listfct.special_merge
      // before printing; the Lemmaarg, Speclemmaarg and Flssubstarg cases follow the same pattern.
      prettyprint.lformat(" with ~A",
                latexsequent.latex_substlist(listfct.special_merge(substlist.xsuvarlist, substlist.sutermlist)))
    case Termarg(theterm)                                                     =>
      prettyprint.lformat(" for ~A", theterm.latex_term)
    case Crewritearg(thenamearg, boolarg, thesubstlist)                       =>
      prettyprint.lformat(" ~A~A~A", thenamearg, if (boolarg) " (rotated)" else "",
                          thesubstlist.pp_latex_substlist(prefix, true))
    case Lemmaarg(lemmanamearg, substlistarg)                                 =>
      prettyprint.lformat(" ~A with ~A", latexsym.latex(lemmanamearg),
                          latexsequent.latex_substlist(listfct.special_merge(substlistarg.xsuvarlist,substlistarg.sutermlist)))
    case Varwithfmavarsarg(varwithfmavarsvar, _)                              =>
      prettyprint.lformat(" for ~A", latexsym.latex(varwithfmavarsvar.xovsym,1))
    case Intboolarg(intboolintarg)                                            =>
      prettyprint.lformat(" ~A", intboolintarg)
    case Speclemmaarg(_,_,speclemmaargsulist,_,speclemmaargspec,_,speclemmaargname) =>
      prettyprint.lformat(" ~A from ~A\\\\~%~A",
                latexsym.latex(speclemmaargname), latexsym.latex(speclemmaargspec),
                latexsequent.latex_substlist(listfct.special_merge(speclemmaargsulist.xsuvarlist,speclemmaargsulist.sutermlist)))
    case Fmaposlistarg(thefmaposlist)                                         =>
      // Positions are comma-separated inside parentheses, so positions 2 and 5 give " (2,5)".
      prettyprint.lformat(" (~{~A~^,~})", for (fp <- thefmaposlist) yield fp.thepos)
    case Casedarg(casedpos,casedints)                                         =>
      // Gives side, position and optional case numbers: a left position 3 with cases 1 and 2
      // prints " left 3 (1,2)", and with no cases just " left 3".
      prettyprint.lformat(" ~A ~A~A", if (casedpos.theloc == kiv.rule.Leftloc) "left" else "right",
                          casedpos.thepos,
                          if(casedints.isEmpty) ""
                          else prettyprint.lformat(" (~{~A~^,~})", casedints))
    case Exrarg(exrpos,exrquant)                                              =>
      // Quantifier terms are shown only when the quantifier carries a term list of either form;
      // otherwise only the position is printed.
      if (exrquant.quanttermlistp || exrquant.extquanttermlistp)
        prettyprint.lformat(" ~A with ~A", exrpos.thepos, latexbasic.latex_termlist(exrquant.thequanttermlist))
      else prettyprint.lformat(" ~A", exrpos.thepos)
    case Indhyparg(_, _, _, indvar, _, _)                                      =>
      prettyprint.lformat(" for ~A", indvar.latex_term)
    case Namearg(thenamearg)                                                  =>
      prettyprint.lformat(" ~A", latexsym.latex(thenamearg))
    case Flssubstarg(theflarg1,theflarg2,theflssubst)                         =>
      // Both formula lists are wrapped into a sequent with mkseq so they print in sequent layout.
      prettyprint.lformat("~A with ~A",
                          mkseq(theflarg1,theflarg2).latex_seq(true),
                          latexsequent.latex_substlist(listfct.special_merge(theflssubst.xsuvarlist,theflssubst.sutermlist)))
    case Progarg(_)                                                 => ""              
    case _                                                                    => ""}

  def latex_rulearg : String = latex_rulearg_plus("")

  /**
   * The tests run in order and the first match wins, so an empty argument yields the empty string
   * even for induction rules. Each branch reads accessors such as indtype, substlist or thefmapos
   * directly, assuming the argument has the kind that the rule name or test implies.
   */
  def latex_rest_infos(rule_name : String) : String =
    if (emptyargp) ""
    else if (rule_name == "induction")
      prettyprint.lformat("(~A) for ~A ",
                          if (indtype.standardinductiontypep) "standard" else "nonstandard",
                          latexbasic.latex_termlist(List(indvar)))
    else if (rule_name == "apply induction")
      prettyprint.lformat("with the substitution: $\\Theta$ = \\{~A\\} ",
                          latexsequent.latex_substlist(
                            listfct.special_merge(substlist.xsuvarlist,substlist.sutermlist)))
    else if (fmaposargp)
      prettyprint.lformat("~D ", thefmapos.thepos)
    else if (fmaargp)
      thefmaarg.latex_fma(false, "")
    else if (rule_name == "insert lemma")
      prettyprint.lformat("with the substitution: $\\Theta$ = \\{~A\\} ",
                          latexsequent.latex_substlist(
                            listfct.special_merge(substlistarg.xsuvarlist,substlistarg.sutermlist)))
    else ""
}
