/*
 * Turns KIV proof trees into LaTeX text and writes it, node by node, to a file. The Seq mixin
 * builds a title page and goal statement. The object's routines walk a tree depth-first and print
 * one block per proof step, either as one running history or as two proofs side by side in paired
 * minipages. The recursive walks carry state from call to call: a counter that numbers each
 * printed node, the number of an earlier node, the goal infos not yet used, and the formulas
 * gathered from the previous antecedent. Only produce_double_latex_proof writes the LaTeX header;
 * the other writers add to an existing file.
 */
package kiv.latex

import kiv.gui._
import kiv.printer.prettyprint
import kiv.rule.Emptyarg
import kiv.fileio.globalfiledirnames
import kiv.latex.latexprint.latex_default_header
import kiv.expr.{Expr, formulafct}
import kiv.proof._

/**
 * The self-type lets this trait be mixed only into Seq, so it can call Seq's own LaTeX printers on
 * this.
 */
trait LatexHistorySeq {
  this: Seq =>

  /**
   * The ten arguments fill the ~A slots in order: header, module name, lemma name, the sequent on
   * the title page, the sequent again under "The goal to prove is", then stats, lems, simps, preds
   * and others. An empty module_name prints as "no module".
   */
  def latex_start(module_name : String, lemma_name : String, stats : String,
                  lems : String, simps : String, preds : String, others : String) : String = {
    val lseq = this.pp_latex_seq(false, latexbasic.param_latex_short_text)
    val start = prettyprint.lformat("""~A~%~
                                       ~2%\begin{center}~
                                        ~%\LARGE~
                                       ~2%\rule{1\textwidth}{3mm}~
                                       ~2%\vspace{2cm}~
                                       ~3%\sc ~A \\\\~
                                       ~2%\vspace{2cm}~
                                       ~3%\rule{1\textwidth}{3mm}~
                                       ~2%\vspace{3cm}~
                                        ~%\rm~
                                       ~2%\begin{flushleft}~
                                        ~% Lemma:  \hspace{1cm}\bf ~A \rm\\~
                                       ~2%\end{flushleft}~
                                        ~%\normalsize~
                                       ~2%\vspace{3cm}~
                                       ~2%~A
                                       ~2%\vspace{3cm}~
                                        ~%\rule{1\textwidth}{1mm}~
                                        ~%\end{center}~
                                       ~2%\newpage~
                                       ~2%\rule{1\textwidth}{1ex}~
                                       ~%{\bf The goal to prove is:}~
                                       ~%~A~2%~A~2%~A~2%\rule{1\textwidth}{1ex}~
                                       ~A~2%\rule{1\textwidth}{1ex}~2%~A~A""",
                                       latex_default_header,
                                       if (module_name != "") latexsym.latex(module_name) else "no module",
                                       latexsym.latex(lemma_name), lseq, lseq, stats, lems,
                                       simps, preds, others)
    start
  }
}

object latexhistory {

  /** collects the sequents of the main goals, in reverse order, in front of result **/
  def get_other_goals(seqlist:List[Seq], infos:List[Goalinfo], result:List[Seq]) : List[Seq] =
    if(seqlist.isEmpty) result else
      get_other_goals(seqlist.tail, infos.tail,
        infos.head.goaltype match { case Maingoaltype => seqlist.head :: result case _ => result } )

  /** produces the history of a proof started at a lemma..., tree is the lemma-tree **/
  def produce_latex_history_h(what : String, counter : Int,
                              tree_list : List[Tree], last_prems : List[Seq], oldno : Int, file_name:String) {
     // Once every tree is used up, closes the document and reports the end in the status line.
     if(tree_list.isEmpty) {
       file.write_til_ok(prettyprint.lformat("~2%\\end{document}~2%"), file_name)
       dialog_fct.write_status("Finished!")
     }
     else
     // Leaf sequents (open premises) print nothing; last_prems is reset to Nil so the next node is
     // not treated as one of their premises.
     if(tree_list.head.seqp) produce_latex_history_h(what, counter, tree_list.tail, Nil, oldno, file_name) else {
       val tree = tree_list.head
       // Without a cosi comment, a default history from goalinfofct is used.
       val hist = if(tree.comment.cosicommentp)
         tree.comment.comhist else goalinfofct.normalize_history
       val no = hist.histgoalno
       val heu_name = hist.histheuname
       val rule_name = hist.histrulename
       val args = hist.histrulearg
       val goals = tree.firststep.prems
       // Puts the children in front of the remaining siblings, which gives a preorder, depth-first
       // walk.
       val new_tree_list  = tree.subtr:::tree_list.tail
       // A step with no premises closes its goal, so 0 is passed as the next oldno; otherwise this
       // step's goal number is passed.
       val newno = if(goals == Nil) 0 else no
       if(what == "very-short") file.write_til_ok(tree.concl.very_short_print_rule
         (no, rule_name, heu_name, goals, args, oldno), file_name)
       else
         if(what == "long")
           // In "long" mode, a conclusion that was one of the previous step's premises is printed
           // with the compact long_short variant.
           if(last_prems.contains(tree.concl))
             file.write_til_ok(latexprint.long_short_print_rule
               (no, tree.concl, rule_name, heu_name, goals,
                 args, oldno), file_name)
           else
             file.write_til_ok(tree.concl.long_print_rule
               (no, rule_name, heu_name, goals, args, oldno), file_name)
         else
           if(what == "short")
             // In "short" mode, a step with the same goal number as the previous step uses
             // short_short_print_rule.
             if(no == oldno)
               file.write_til_ok(tree.concl.short_short_print_rule
                 (no, rule_name, heu_name, goals, args, oldno), file_name)
             else
               file.write_til_ok(tree.concl.short_print_rule
                 (no, rule_name, heu_name, goals, args,oldno), file_name)
           else println(prettyprint.lformat("Unknown option ~A in produce-latex-history-h", what))
       produce_latex_history_h(what, counter+1, new_tree_list, goals, newno , file_name) }
  }

  def produce_short_latex_history_h(pmode:String, what : Boolean, counter : Int,
                                    tree_list : List[(Tree, Int)], infos : List[Goalinfo],
                                    lastpls : List[Expr], printheus:Boolean, endstr:String, file_name:String) {
     // Unlike produce_latex_history_h, this writes the caller's endstr and sets no status.
     if(tree_list.isEmpty) {
       file.write_til_ok(prettyprint.lformat("~2%~A~2%", endstr), file_name)
     }
     else {
       // Each entry pairs a node with the counter value of the node that produced it, which
       // becomes lastno.
       val tree = tree_list.head._1
       val lastno = tree_list.head._2
       val seq = tree.concl
       // Open-premise leaves take the next Goalinfo in order, so infos must follow the depth-first
       // order of the leaves. Inner nodes take their info from a cosi comment.
       val info:Option[Goalinfo] = if(tree.seqp) 
                 (if(infos==Nil) None else Some(infos.head))
           else if(tree.comment.cosicommentp) Some(tree.comment.cominfo) else None
       val new_infos = if(tree.seqp && infos == Nil) Nil else if(tree.seqp) infos.tail else infos
       // Leaves have no history, which the goal printer treats as an open goal.
       val hist:Option[History] = if(tree.seqp) None else
                      if(tree.comment.cosicommentp)
           Some(tree.comment.comhist) else Some(goalinfofct.normalize_history)
       file.write_til_ok(tree.concl.latex_short_goal(pmode, counter, lastno, hist, info, lastpls, printheus), file_name)
       val new_tlist = if(tree.seqp) tree_list.tail
                else (tree.subtr.map(x => (x,counter))) ::: tree_list.tail
       // When what is set, the antecedent's predicate-logic formulas become lastpls for the next
       // node; otherwise nothing is passed on.
       val newpls = if(what) formulafct.get_pl_fmas(seq.ant.fmalist1) else Nil
       produce_short_latex_history_h(
         pmode, what, counter+1, new_tlist, new_infos, newpls, printheus, endstr, file_name)
     }
  }


  def latex_double_goal(pmode:String, seq:Seq, no:Int, lastno:Int, hist:Option[History],
                        info:Option[Goalinfo], pls:List[Expr], printheus:Boolean):String = {
    // With a history, the rule name comes from it. Without one, lemma goals become "proof lemma
    // <path>" or "lemma <name>", speclemma goals become "speclemma <lemma> from <spec>", and every
    // other case is "open".
    val rule_name = if(hist == None) (if(info != None) (info.get.goaltype match {
      case Lemmagoaltype =>
      val gti = info.get.goaltypeinfo
      if(gti.prooflemmagoaltypeinfop)
	(prettyprint.lformat("proof lemma ~A", gti.thelempath))
      else
        prettyprint.lformat("lemma ~A", latexsym.latex(gti.thelemmagtinfo))
    case Speclemmagoaltype => 
    if(info.get.goaltypeinfo.pllemmagoaltypeinfop) {
      val gt_info = info.get.goaltypeinfo
      val spec_name = gt_info.pllemmagtispec
      val arg = gt_info.pllemmagtiinst
      val lem_name = gt_info.pllemmagtiname
      prettyprint.lformat("speclemma ~A from ~A",
        latexsym.latex(lem_name), latexsym.latex(spec_name))
    }
    else "unknown speclemma"
    case _ => "open" })
else "open") else hist.get.histrulename
    // Leaves marked as lemma or speclemma goals get a bullet, other leaves a circle, and inner
    // nodes nothing. An open leaf numbered 5 gives "$\circ$5) ".
    val prefix = if(hist == None) (if(info == None) "$\\circ$"
    else info.get.goaltype match {
      case Lemmagoaltype => "$\\bullet$"
      case Speclemmagoaltype => "$\\bullet$"
      case _ => "$\\circ$" }) else ""
    val prefno = prettyprint.lformat("~A~A) ",prefix,  no)
    val argpref = prettyprint.lformat("\\tab{~A}", prefno)
    val rest = if(hist != None) hist.get.histrulearg else Emptyarg
    // "while right" shows its invariant formula. Long mode and the induction and lemma-insertion
    // rules show the full argument, prefixed by a tab. Other rules show only a formula position or
    // an existential term list, or nothing.
    val rule_args = if
    (rule_name == "while right") prettyprint.lformat(
      " with the invariant\\\\~%~A", rest.thefmaarg.pp_latex_fma(0, "", false, latexbasic.param_latex_short_text)) else 
        if(pmode == "long") rest.latex_rulearg_plus(argpref) else
    if(List("induction",  "apply induction", "insert lemma", "insert spec-lemma").contains
      (rule_name))  rest.latex_rulearg_plus(argpref) else
        if(rest.fmaposargp) prettyprint.lformat(" ~A", rest.thefmapos.thepos) else
          if(rest.exrargp && rest.exrquant.quanttermlistp)
	            prettyprint.lformat("\\\\~%~A", latexbasic.latex_termlist(rest.exrquant.thequanttermlist)) else ""
    val heu = if(hist != None) hist.get.histheuname else globalfiledirnames.null_name 
    // The heuristic's name appears only in long mode or with printheus, and only when there is a
    // history. Otherwise "\#: " marks the interactive heuristic; a node without history carries
    // null_name.
    val heu_text = if((pmode == "long" || printheus) && hist != None)
	prettyprint.lformat("~A: ", latexsym.latex(heu)) else (
	  if(goalinfofct.interactive_heu == heu) "\\#: " else "")
    val newgoalno = if(hist != None) hist.get.newgoalsno else 1
    // The back-reference appears only when this node does not directly follow lastno: lastno 3 and
    // no 4 give nothing, lastno 3 and no 7 give " (from 3) ".
    val fromtext = if(1+lastno != no) prettyprint.lformat(" (from ~A) ", lastno) else ""
    // The index is 1-based and 0 means no induction hypothesis, so index 2 labels fmalist1(1) as
    // "Ind-Hyp" in long mode.
    val indhyp = formulafct.find_ind_hyp_lazy(seq.ant.fmalist1)
    val equal_list = formulafct.find_equal_fmas(seq.ant.fmalist1, pls)
    val abbrevs = if(indhyp == 0) Nil else List((seq.ant.fmalist1(indhyp-1), "Ind-Hyp"))
    // "long" and "short" have their own sequent printers; any other pmode uses the most compact
    // one, which is given the hypothesis index.
    val lseq = if(pmode == "long") seq.pp_latex_seq_abbrevs(abbrevs, true, latexbasic.param_latex_short_text) else
      if(pmode == "short")  seq.latex_seq(true) else
      seq.latex_short_seq(indhyp, 0, 0)
    val betw = if(pmode == "long") prettyprint.lformat("~%") else
      if(pmode == "short") "" else "\\\\"
    prettyprint.lformat("~A~A~A~A ~A\\\\~%~A~A~%",
       prefno, fromtext, heu_text, rule_name, rule_args, lseq, betw)
  }

 def produce_double_latex_goal(pmode : String, what : Boolean, 
			       tree : Tree, qinfo : (Int, Int,
						     List[Goalinfo], List[Expr]),
			       printheus:Boolean, file_name:String) : (Int, Int, List[Goalinfo],
							  List[Expr]) = {
     // The state is (counter, lastno, infos, lastpls). The result (counter+1, counter, ...) makes
     // this node the lastno for the next node printed on the same side.
     val counter = qinfo._1
     val lastno = qinfo._2
     val infos = qinfo._3
     val lastpls = qinfo._4
     val seq = tree.concl
     val info:Option[Goalinfo] = if(tree.seqp) 
                 (if(infos==Nil) None else Some(infos.head))
           else if(tree.comment.cosicommentp) Some(tree.comment.cominfo) else None
     val new_infos = if(tree.seqp && infos == Nil) Nil else if(tree.seqp) infos.tail else infos
     val hist:Option[History] = if(tree.seqp) None else
                      if(tree.comment.cosicommentp)
           Some(tree.comment.comhist) else Some(goalinfofct.normalize_history)
     file.write_til_ok(latex_double_goal(pmode, tree.concl, counter, lastno, hist,
					 		  info, lastpls, printheus), file_name)
     val newpls = if(what) formulafct.get_pl_fmas(seq.ant.fmalist1) else Nil
     (counter+1, counter, new_infos, newpls)
 }

     
  /** produces the history of a proof started at a lemma..., tree is the lemma-tree **/
  def produce_double_latex_history_h(pmode:String, what : Boolean, 
				     tree1 : Tree, poslist1 : List[Int],
				     info1 : (Int, Int, List[Goalinfo],
					      List[Expr]), tree2 : Tree, poslist2 : List[Int],
				     info2 : (Int, Int, List[Goalinfo],
					      List[Expr]), printheus:Boolean, endstr:String, file_name:String) : Boolean = {
    // Stops as soon as either position list is empty, so any extra positions in the longer list
    // are never printed.
    if(poslist1 == Nil || poslist2 == Nil) {
      file.write_til_ok(prettyprint.lformat("~2%~A~2%", endstr), file_name)
      true
    }
    else {
      // Each row is a centred box holding two minipages of width \hlen, one for each proof.
      file.write_til_ok(prettyprint.lformat
	("""~2%\makebox[\textwidth][c]{~
                                           ~2%\begin{minipage}{\hlen}~
                                            ~%\raggedright~
                                            ~%"""), file_name)
      // Position -1 leaves that side blank and its state unchanged, so steps of the two proofs can
      // be lined up.
      val res1 = if(poslist1.head == -1) info1 else {
	val node1 = tree1.tree_node(poslist1.head)
	produce_double_latex_goal(pmode,  what, node1, info1, printheus, file_name)
      }
      file.write_til_ok(prettyprint.lformat
	("""\end{minipage}~
                                         ~%\hfill
                                         ~%\begin{minipage}{\hlen}~
                                         ~%\raggedright~
                                         ~%"""), file_name)
      val res2 = if(poslist2.head == -1) info2 else {
	val node2 = tree2.tree_node(poslist2.head)
	produce_double_latex_goal(pmode,  what, node2, info2, printheus, file_name)
      }
      // Closes the row and draws a horizontal rule before the next row.
      file.write_til_ok(prettyprint.lformat("""\end{minipage}~
                                         ~%}~
                                        ~2%\mbox{} \hrulefill \mbox{}~%"""), file_name)
      produce_double_latex_history_h(
        pmode, what, tree1, poslist1.tail, res1, tree2, poslist2.tail, res2, printheus, endstr, file_name) }
  }

  def produce_double_latex_history(pmode:String, short : Boolean, 
				   tree1 : Tree, poslist1 : List[Int],
				   infos1 : List[Goalinfo],
				   tree2 : Tree, poslist2 : List[Int],
				   infos2 : List[Goalinfo],
				   printheus:Boolean, endstr:String, file_name:String) : Boolean = {
    // \hlen has to be defined before any row uses it. The start state (1, 0, infos, Nil) numbers
    // the first node 1, and because 1+0 equals 1, it gets no "from" text.
    file.write_til_ok(prettyprint.lformat("\\newcommand{\\hlen}{.48\\textwidth}~%"), file_name)
    produce_double_latex_history_h(
      pmode, short, tree1, poslist1, (1, 0, infos1, Nil),
       tree2, poslist2, (1, 0, infos2, Nil), printheus, endstr, file_name)
  }

  def produce_double_latex_proof(pmode:String, tree1 : Tree, poslist1 : List[Int],
				 infos1 : List[Goalinfo],				
				 tree2 : Tree, poslist2 : List[Int],
				 infos2 : List[Goalinfo], file_name:String) : Boolean = {
    val start = latex_default_header
    // Starts the file with the header; every later write goes after it.
    file.overwrite_til_ok(start, file_name)
    val endstr = "\\end{document}"
    // The reported count adds the premises and nodecount of both trees.
    dialog_fct.write_status(prettyprint.lformat
      ("Saving ~D nodes.",
        tree1.prems.length+tree1.nodecount+tree2.prems.length+tree2.nodecount))
    // Passes true as what, so antecedent formulas are carried between goals, and false for
    // printheus.
    produce_double_latex_history(pmode, true, tree1, poslist1, infos1,
				 tree2, poslist2, infos2, false, endstr, file_name)
  }

}
