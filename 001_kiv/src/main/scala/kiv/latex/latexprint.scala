/*
 * Holds LaTeX building blocks for proof and statistics reports: document header and trailer,
 * supertabular count tables, page-reference indexes, goal-number lines, rule headers and new-goal
 * or premise lists. Text is built with prettyprint.lformat, whose directives handle the wording,
 * such as ~:R for ordinals, ~R for number words and ~P for plurals. The print_rule methods on
 * sequents call the goal and header helpers, and the rule-name lists decide which rules show their
 * conclusion or premises.
 */
package kiv.latex

import kiv.proof.goalinfofct
import kiv.project.Unitname
import kiv.rule.Rulearg
import kiv.proof.Seq
import kiv.printer.prettyprint
import kiv.heuristic.PatternEntry
import kiv.util._

object latexprint {
  def latex_default_header_plus[A,B](other_options : A, other_commands : B) =
    "\\documentclass[a4paper]{article}\n\n" +
    "\\usepackage{latexsym,a4wide,logicdefs,amssymb" + other_options + "}\n\n" +
    "\\parindent0cm\n" +
    other_commands + "\n\n" +
    "\\begin{document}\n" +
    "\\raggedright\n\n"
  def latex_default_header = latex_default_header_plus("", "")
  def latex_twocolumn_header = latex_default_header_plus(",twocolumn", "")
  def latex_default_trailor = "\n\n\\end{document}\n\n"

  /**
   * Each pair becomes four cells: label, count, percentage of the summed counts, and rest_print.
   * The flattened cells are used four per row by the ~{ loop, so rest_print comes after each row's
   * line break. The tilde before the source newline makes format skip the indentation that
   * follows.
   */
  def latex_pp_counts[A,B](header : A, pair_list : List[(B, Int)], latex_inputp : Boolean, rest_print : String) = {
    val no = pair_list.foldLeft(0)( (x,y) => x + y._2)
    val pl1 = pair_list.map(x => {
      val ss = new Array[String](4)
      ss(0) = if(latex_inputp) latexsym.latex(prettyprint.lformat("~A", x._1))
              else prettyprint.lformat("~A", x._1)
      ss(1) = if(latex_inputp) latexsym.latex(prettyprint.lformat("~A", x._2))
              else prettyprint.lformat("~A", x._2)
      // percent returns two parts, which are printed joined by a dot and followed by an escaped
      // percent sign.
      val res = statistic.percent(x._2, no)
      ss(2) = prettyprint.lformat("~A.~A \\%", res._1, res._2)
      ss(3) = rest_print
      List(ss:_*)
    })
    val li1 = primitive.mk_append(pl1)
    prettyprint.lformat(
      "\\begin{supertabular}{l|r|r}~%~\n" +
      "                   ~A~%~{~A & ~A & ~A \\\\~A~%~}~%" +
      "\\end{supertabular}~%",
      header, li1)
  }

 /**
  * Same table layout as latex_pp_counts, but with five plainly formatted columns and no
  * percentage.
  */
 def latex_quints[A,B,C,D,E,F](header : A, quints : List[(B, C, D, E, F)]) = {
   val quints1 = quints.map(x => List(prettyprint.lformat("~A", x._1), prettyprint.lformat("~A", x._2),
                                      prettyprint.lformat("~A", x._3), prettyprint.lformat("~A", x._4),
                                      prettyprint.lformat("~A", x._5)) )
   val li1 = primitive.mk_append(quints1)
     prettyprint.lformat("\\begin{supertabular}{l|r|r|r|r}~%~\n" +
                         "               ~A~%~{~A & ~A & ~A & ~A & ~A\\\\~%~}~%~\n" +
                         "               \\end{supertabular}~%", header, li1)
  }

  def latex_pagerefs[A](strs : List[String], postfix : A) = {
    val sorted_strs = listfct.sort_strings(strs)
    // Each sorted name yields a pair, its escaped text and the raw name plus postfix as label, and
    // ~:{ iterates these pairs as sublists.
    val names = sorted_strs.map(x => List(latexsym.latex(x), prettyprint.lformat("~A~A", x, postfix)))
    prettyprint.lformat("{\\parindent0pt~2%" +
                        "~:{~A, \\pageref{~A}\\\\~%~}~2%}~%", names)
  }

  def latex_unitnames(unit_names : List[Unitname]) : String =
    // A single name prints itself, and two names with anamep on the first print as "Project P
    // (second)". Any other count, including zero, joins the names with commas in their plain
    // formatting.
    if (1 == unit_names.length) unit_names.head.latex_unitname
    else if (2 == unit_names.length && unit_names.head.anamep)
            prettyprint.lformat("Project ~A (~A)",
            latexsym.latex(unit_names.head.theuname), unit_names(1).latex_unitname)
    else prettyprint.lformat("~{~A~^, ~}", unit_names)
        
  // Returns nothing when the number is unchanged; otherwise 3 gives "Working on the third goal."
  // with the ordinal in bold.
  def latex_goal_number_short[A](no : A, oldno : A) =
    if (no.equals(oldno)) ""
    else prettyprint.lformat("~%Working on the {\\bf ~:R} goal.\\\\", no)

  def latex_goal_number[A](no : A) =
    prettyprint.lformat("~%Working on the {\\bf ~:R} goal.\\\\", no)

  def latex_new_goals(ind_hyp : Boolean, new_goals : List[Seq]) : String =
    // ~P takes its plural from the count: one new goal prints "goal", and two print "goals".
    prettyprint.lformat("~2%{\\bf and got the following new goal~P:}~2%" +
                        "\\_\\hrulefill \\_~%~A",
                        new_goals.length, latexsequent.latex_seqlist(ind_hyp,new_goals))

  // Works recursively: the head is numbered no and the tail continues from no+1. Two sequents from
  // 1 print the first premise, a rule, then the second; only the last element gets no leading
  // blank lines and no trailing rule.
  def latex_new_goals_seqlist(ind_hyp : Boolean, no : Int, seqlist : List[Seq]) : String =
    if (seqlist.isEmpty) ""
    else if (seqlist.tail.isEmpty)
      prettyprint.lformat("The ~:R premise is :\\\\~2%~A~2%",
                          no, seqlist.head.latex_seq(ind_hyp))
    else prettyprint.lformat("~2%The ~:R premise is :\\\\~2%~A~2%" +
                             "\\_\\hrulefill \\_\\\\~%~A",
                             no, seqlist.head.latex_seq(ind_hyp),
                             latex_new_goals_seqlist(ind_hyp, no + 1, seqlist.tail))

  // Rules whose premises latex_new_goals_short prints in full.
  val rulelist_prems_printing = List("apply induction","declare as true","insert lemma")
  // Rules whose conclusion sequent short_short_print_rule prints.
  val rulelist_concl_printing = List("switch and call left","switch and call right","call right","call left",
                                     "apply induction","induction","contract call")

  def latex_new_goals_short(ind_hyp : Boolean, new_goals : List[Seq], rule_name : String) : String =
    if (rulelist_prems_printing.contains(rule_name)) {
      val h1 = prettyprint.lformat("~2%{\\bf and got ~R premise~:P.}\\\\~2%", new_goals.length)
      val h2 = latex_new_goals_seqlist(ind_hyp, 1, new_goals)
      prettyprint.lformat("~A~A", h1, h2)
    } else {
      // Other rules print only the premise count, and print nothing when exactly one goal results.
      if (new_goals.length == 1) ""
      else prettyprint.lformat("~2%{\\bf and got ~R premise~:P.}\\\\~2%", new_goals.length)
    }

  def latex_goal_header(z : Boolean, closed : Boolean, rule_name : String, heu_name : String, arg : Rulearg) = {
    // The label tells interactive, system and numbered heuristic applications apart.
    val h1 = if(goalinfofct.interactive_heu == heu_name)  prettyprint.lformat("~%{\\bf Interactive:} ")
             else if(goalinfofct.system_heu == heu_name) prettyprint.lformat("~%System: ")
             else prettyprint.lformat("~%Heuristic ~D: ", heu_name)
    val h2 = prettyprint.lformat("Applied {\\bf ~A} ", rule_name)
    val h3 = arg.latex_rest_infos(rule_name)
    val h4 = if (z) "on the goal " else "on the following goal "
    val h5 = if (closed) prettyprint.lformat("and closed it!~2%")  else ""
    prettyprint.lformat("~A~A~A~A~A", h1, h2, h3, h4, h5)
  }

  def latex_goal_header_short(z : Boolean, closed : Boolean, rule_name : String, heu_name : String, arg : Rulearg) = {
    // Empty arguments get no Interactive label, this short form has no System label, and the
    // header always ends its line.
    val h1 = if (arg.emptyargp) prettyprint.lformat("~%")
             else if(goalinfofct.interactive_heu == heu_name)   prettyprint.lformat("~%{\\bf Interactive:} ")
             else prettyprint.lformat("~%")
    val h2 = prettyprint.lformat("Applied {\\bf ~A} ", rule_name)
    val h3 = arg.latex_rest_infos(rule_name)
    val h4 = if (z) "on the goal " else "on the following goal "
    val h5 = if (closed) "and closed it!\\\\"  else "\\\\"
    prettyprint.lformat("~A~A~A~A~A", h1, h2, h3, h4, h5)
  }

  def long_short_print_rule[A, B, C](goal_no : A, goal : B, rule_name : String,
                             heu_name : String, new_goals : List[Seq], rest : Rulearg, oldno : C) = {
    // Prints the goal number, the header and the new goals but not the sequent, hence the header's
    // "on the goal" wording.
    val ind_hyp = (rule_name == "induction") || (rule_name == "apply induction")
    val h1 = latex_goal_number(goal_no)
    val h2 = latex_goal_header(true, new_goals.isEmpty, rule_name, heu_name, rest)
    val h3 = if (new_goals.isEmpty) ""  else latex_new_goals(ind_hyp, new_goals)
    prettyprint.lformat("~A~A~A~%\\rule{1\\textwidth}{1ex}~2%", h1, h2, h3)
  }

  def latex_lemmaindex(names : List[String]) = {
    val strs = names
    // Names are sorted ascending, and each links to the label lemma-<name> in a three-column
    // layout.
    val sos = listfct.sortalist( (x1 : String, x2 : String) => (x1 < x2), strs)
    val lines = sos.map(x =>
                        prettyprint.lformat("~A, \\pageref{lemma-~A}\\\\~%", latexsym.latex(x), x))
    prettyprint.lformat("~2%{\\parindent0cm~2%" +
                        "\\begin{multicols}{3}~%~{~A~}~%\\end{multicols}}~2%", lines)
  }

  def latex_modspec_applications(modspec_apps : List[(PatternEntry,Int)]) = {
    // Entries with zero applications are dropped before totalling, so every remaining percentage
    // is taken over a positive sum.
    val okapps = modspec_apps.filterNot(x => x._2 == 0)
    val no = okapps.foldLeft(0)( (x,y) => x + y._2)
    val mods_t = okapps.map(x => { 
      val os = new Array[Any](3)
      os(0) = x._1.latex_modspec_rule
      os(1) = x._2
      val res = statistic.percent(x._2, no)
      os(2) = prettyprint.lformat("~A.~A \\%", res._1, res._2)
      prettyprint.lformat("~A \\hfill ~A \\hfill ~A", os:_*)})
   prettyprint.lformat("~{~A~2%\\rule{\\textwidth}{0.5pt}~2%~}", mods_t)
  }

}
