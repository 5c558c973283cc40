/*
 * Renders the application of a rule to a sequent as LaTeX, at several levels of detail. The
 * print_rule methods put together a goal-number line, a header from latexprint, the sequent from
 * latex_seq and the new goals, and end with a horizontal rule. They differ in which of these parts
 * appear and in how thick the rule is. latex_short_goal builds one entry of a compact goal
 * listing, taking its rule name, argument text, heuristic label and sequent layout from the goal's
 * history and goal info.
 */
package kiv.latex

import kiv.proof.{Goalinfo, goalinfofct}
import kiv.rule.Rulearg
import kiv.proof.Seq
import kiv.expr._
import kiv.printer.prettyprint
import kiv.rule._
import kiv.proof.History
import kiv.fileio.globalfiledirnames
import kiv.proof.Lemmagoaltype
import kiv.proof.Speclemmagoaltype

trait LatexPrintSeq{ self: Seq =>
  def very_short_print_rule[A, B](goal_no : A, rule_name : String,
                                   heu_name : String, new_goals : List[Seq], arg : Rulearg, oldno : B) =
    // Only interactive applications get the full block, and there the induction flag is always
    // set. All others shrink to one sentence such as "Applied X on goal No. 4 and got three new
    // goals.", where ~R spells the count as a word.
    if(goalinfofct.interactive_heu == heu_name) {
      val ind_hyp = true
      val h1 = latexprint.latex_goal_number(goal_no)
      val h2 = latexprint.latex_goal_header(false, new_goals.isEmpty, rule_name, heu_name, arg)
      val h3 = latex_seq(ind_hyp)
      val h4 = if (new_goals.isEmpty) ""  else latexprint.latex_new_goals(ind_hyp, new_goals)
      prettyprint.lformat("~A~A~A~A~%\\rule{1\\textwidth}{1ex}~2%", h1, h2, h3, h4)
    } else {
      val h1 = prettyprint.lformat("Applied ~A on goal No. ~D", rule_name, goal_no)
      val h2 = if (new_goals.isEmpty) { " and closed it!" }
               else if ( 1 == new_goals.length)  { "." }
                 else  { prettyprint.lformat(" and got ~R new goals.", new_goals.length) }
      prettyprint.lformat("~A~A~2%", h1, h2)
  }

  def long_print_rule[A, B](goal_no : A, rule_name : String, heu_name : String,
                           new_goals : List[Seq], rest : Rulearg, oldno : B) = {
   // The induction flag, passed to latex_seq and latex_new_goals, is set only for the rule names
   // induction and apply induction.
   val ind_hyp = (rule_name == "induction") || (rule_name == "apply induction")
   val h1 = latexprint.latex_goal_number(goal_no)
   val h2 = latexprint.latex_goal_header(false, new_goals.isEmpty, rule_name, heu_name, rest)
   val h3 = latex_seq(ind_hyp)
   val h4 = if (new_goals.isEmpty) ""  else latexprint.latex_new_goals(ind_hyp, new_goals)
   prettyprint.lformat("~A~A~A~A~%\\rule{1\\textwidth}{1ex}~2%", h1, h2, h3, h4)
  }

 def short_short_print_rule[A](goal_no : A, rule_name : String, heu_name : String,
                          new_goals : List[Seq], rest : Rulearg, oldno : A) = {
   val ind_hyp = (rule_name == "induction") || (rule_name == "apply induction")
   val closed = new_goals.isEmpty
   // The sequent is printed only for rules in rulelist_concl_printing. The same flag goes to the
   // header as its first argument and picks "on the goal" or "on the following goal", so the
   // wording matches whether a sequent follows.
   val notprintconcl = !(latexprint.rulelist_concl_printing.contains(rule_name))
   val h1 = latexprint.latex_goal_number_short(goal_no, oldno)
   val h2 = latexprint.latex_goal_header_short(notprintconcl, closed, rule_name, heu_name, rest)
   val h4 = if (closed) ""  else latexprint.latex_new_goals_short(ind_hyp, new_goals, rule_name)
   if (notprintconcl)       prettyprint.lformat("~A~A~A~%\\rule{1\\textwidth}{1mm}~2%", h1, h2, h4)
   else   prettyprint.lformat("~A~A~2%~A~2%~A~%\\rule{1\\textwidth}{1mm}~2%", h1, h2, latex_seq(ind_hyp), h4)
  }

 def short_print_rule[A](goal_no : A, rule_name : String, heu_name : String,
                          new_goals : List[Seq], rest : Rulearg, oldno : A) = {
    val ind_hyp = (rule_name == "induction") || (rule_name == "apply induction")
    val closed = new_goals.isEmpty
    val h1 = latexprint.latex_goal_number_short(goal_no, oldno)
    val h2 = latexprint.latex_goal_header_short(false, closed, rule_name, heu_name, rest)
    // Unlike short_short_print_rule, this prints the sequent for every rule.
    val h3 = latex_seq(ind_hyp)
    val h4 = if (closed) ""  else latexprint.latex_new_goals_short(ind_hyp, new_goals, rule_name)
    prettyprint.lformat("~A~A~2%~A~2%~A~%\\rule{1\\textwidth}{1mm}~2%", h1, h2, h3, h4)
  }

  /* creates string with tactic name, tactic arguments, heuristic, indication of interactive ruleapps.*/
  def latex_short_goal(pmode : String, no : Int, lastno : Int, hist : Option[History], info : Option[Goalinfo],
                       pls : List[Expr], printheus : Boolean) : String = {

    // An applied goal takes its rule name from its history, and a goal without info is "open".
    // Lemma goals name the lemma or the proof-lemma path, and spec-lemma goals name the lemma and
    // its specification.
    val rule_name = if (!hist.isEmpty) hist.get.histrulename
                    else if (info.isEmpty) "open"
                    else if (info.get.goaltype == Lemmagoaltype) {
                      val gti = info.get.goaltypeinfo
                      if (gti.prooflemmagoaltypeinfop) prettyprint.lformat("proof lemma ~A", gti.thelempath)
                      else prettyprint.lformat("lemma ~A", latexsym.latex(gti.thelemmagtinfo))
                    }
                    else if (info.get.goaltype == Speclemmagoaltype)
                      if (info.get.goaltypeinfo.pllemmagoaltypeinfop) {
                        val spec_name = info.get.goaltypeinfo.pllemmagtispec
                        val inst = info.get.goaltypeinfo.pllemmagtiinst
                        val lem_name = info.get.goaltypeinfo.pllemmagtiname
                        // discard instantiation for latex.
                        prettyprint.lformat("speclemma ~A from ~A", latexsym.latex(lem_name), latexsym.latex(spec_name))
                      } else "unknown speclemma"
                    else "open"

    // Applied goals get no marker, lemma and spec-lemma goals get a bullet, and all other goals
    // get a circle.
    val prefix = if (!hist.isEmpty) ""
                 else if (info.isEmpty) "$\\circ$"
                 else if ((info.get.goaltype == Lemmagoaltype) || (info.get.goaltype == Speclemmagoaltype))
                   "$\\bullet$" else "$\\circ$"

    val prefno = prettyprint.lformat("~A~A) ", prefix, no)
    // The numbered prefix wrapped in \tab is passed to latex_rulearg_plus, which forwards it to
    // the substitution printer of rewrite arguments.
    val argpref = prettyprint.lformat("\\tab{~A}", prefno)
    val rest = if (!hist.isEmpty) hist.get.histrulearg else Emptyarg

    // The argument text is chosen by priority. while right prints the invariant formula, and long
    // mode prints the full argument. Otherwise only induction and lemma rules get full text, and
    // other rules show at most a formula position or quantifier terms on a new line.
    val rule_args = if (rule_name=="while right")
    prettyprint.lformat(" with the invariant\\\\~%~A", rest.thefmaarg.pp_latex_fma(0,"",false,latexbasic.param_latex_short_text))
    else {
      if (pmode == "long") rest.latex_rulearg_plus(argpref)
    else {
      if (List("induction","apply induction","insert lemma","insert spec-lemma").contains(rule_name)) rest.latex_rulearg_plus(argpref)
      else {
        if (rest.fmaposargp) prettyprint.lformat(" ~A", rest.thefmapos.thepos)
        else {
          if (rest.exrargp && (rest.exrquant.quanttermlistp || rest.exrquant.extquanttermlistp))
            prettyprint.lformat("\\\\~%~A", latexbasic.latex_termlist(rest.exrquant.thequanttermlist))
          else ""
        }
      }
    }}

    val heu = if (!hist.isEmpty) hist.get.histheuname  else globalfiledirnames.null_name
    // Outside long mode without printheus, or for goals with no history, only interactive
    // applications are marked, with "\#: ". Otherwise the heuristic name is printed.
    val heu_text = if ((pmode != "long" && !printheus) || hist.isEmpty) {
      if(goalinfofct.interactive_heu == heu) "\\#: " else ""
      } else  prettyprint.lformat("~A: ", latexsym.latex(heu))

    val newgoalno = if (!hist.isEmpty) hist.get.newgoalsno else 1

    // The origin is shown only when the goal does not directly follow the last one: no 5 after
    // lastno 4 prints nothing, but after lastno 2 it prints " (from 2) ".
    val fromtext = if (1 + lastno == no) "" else prettyprint.lformat(" (from ~A) ", lastno)

    //calculate abbreviations
    val indhyp = formulafct.find_ind_hyp_lazy(ant.fmalist1)
    val abb = formulafct.find_equal_fmas(ant.fmalist1, pls)
    val abbrevs = if (indhyp == 0) List()
    else List((ant.fmalist1(indhyp-1), "Ind-Hyp" ))

    // Long mode abbreviates the induction hypothesis as Ind-Hyp, and short mode prints the full
    // sequent. Any other mode uses the compact form, built from the hypothesis position and the
    // formulas matched against pls.
    val lseq = if (pmode == "long") pp_latex_seq_abbrevs(abbrevs, true, latexbasic.param_latex_short_text)
               else if (pmode == "short") latex_seq(true)
               else latex_short_seq(indhyp, abb._1, abb._2)

    val betw = if (pmode == "long") prettyprint.lformat("~%")
               else if (pmode == "short") ""
               else "\\\\"

    prettyprint.lformat("~A~A~A~A ~A\\\\~%~A~A~%\\vspace{-1.5ex}\\_\\hrulefill \\_~2%",
                        prefno, fromtext, heu_text, rule_name, rule_args, lseq, betw)

  }
  
}
