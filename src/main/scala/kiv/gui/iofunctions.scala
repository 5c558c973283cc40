package kiv.gui

import kiv.expr.Expr
import kiv.kivstate.Systeminfo
import kiv.lemmabase.{Lemmabase, Lemmagoal, Lemmainfo, Lemmatype, Speclemmabases}
import kiv.lemmabase.LemmainfoList._
import kiv.printer.prettyprint.{lformat, xpp, xpp_one_line}
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Fmapos, Leftloc, Rightloc, Rulearg}
import kiv.util.basicfuns.fail

/** Printing of goals, rule arguments, symbols and lemmas for the GUI, and lemma selection. */
object iofunctions {
  /** Shows the goal with its main formulas marked. */
  def display_goal(seq : Seq, goalinfo : Goalinfo, sysinfo : Systeminfo) : Unit =
    dialog_fct.write_goal_sequent(seq,
      (if (goalinfo.antmainfmano > 0) List(Fmapos(Leftloc, goalinfo.antmainfmano)) else Nil) :::
      (if (goalinfo.sucmainfmano > 0) List(Fmapos(Rightloc, goalinfo.sucmainfmano)) else Nil))

  def pp_rulearg(arg : Rulearg) : String = painttree.pp_rulearg(arg)

  /** The argument of a rule as appended to its name: the formula it names, or the argument. */
  def pp_rulearg_plus(rule : String, arg : Rulearg, seq : Seq) : String =
    if (arg.emptyargp) ""
    else if (arg.fmaposargp) lformat(" on ~A", xpp_one_line(seq.select_fpos(arg.thefmapos), 80))
    else lformat(" with ~A", pp_rulearg(arg))

  /** An operation with its type. */
  def format_op(op : Expr) : String = lformat("~A : ~A", op, op.typ)

  def format_buttons(exprs : List[Expr]) : List[String] = outputfunctions.format_fmas(exprs)

  /** The names, n in a line. */
  def format_names(n : Int, names : List[String]) : String =
    lformat("~{~{~A~^, ~}~^,~%~}", names.grouped(n).toList)

  /** Each lemma by its name and sequent. */
  def format_lemmanames(lemmas : List[Lemmainfo], prooftype : Any) : List[String] =
    lemmas.map(l => lformat("~A:  ~A", l.lemmaname, xpp_one_line(l.thelemma, 100)))

  def pp_lemmatype(lt : Lemmatype) : String =
    if (lt.javalemmatypep) lt.javalemmatype
    else if (lt.axiomlemmap) "axiom"
    else if (lt.obligationlemmap) "proof obligation"
    else if (lt.userlemmap) "user lemma"
    else if (lt.generatedjavaaxiomtypep) "generated java axiom"
    else if (lt.staticcheckedjavaaxiomtypep) "static checked java axiom"
    else "java axiom"

  /** The lemma of the name in the base: name, lock, sequent (shortened) and comment. */
  def print_one_linfo_string(name : String, provedstatelocks : List[(String, List[List[kiv.project.Unitname]])],
                             is_pl : Boolean, base : Lemmabase) : String = {
    val linfo = base.thelemmas.find(_.lemmaname == name).getOrElse(fail())
    lformat("~A~A~%~A~A", name,
            if (provedstatelocks.exists(_._1 == name)) " (locked in the proved state)" else "",
            dialog_fct.dlg_goal(linfo, true),
            if (linfo.lemmacomment == "") "" else lformat("~%~A", linfo.lemmacomment))
  }

  /** Asks for one of the lemmas (name, goal, comment): its number (from 1) and name. */
  def read_lemmaname(lbl : String, lemmas : List[(String, Lemmagoal, String)], is_pl : Boolean) : (Int, String) = {
    val buttons = lemmas.map(l => if (l._3 == "") l._1 else lformat("~A   (~A)", l._1, l._3))
    val n = outputfunctions.print_buttonlist("Lemma", lbl, buttons)._1
    (n, lemmas(n - 1)._1)
  }

  /** Shows an HTML error and asks whether to try again. */
  def handle_html_retry_error(msg : String, errs : List[String]) : Boolean =
    dialog_fct.confirm(lformat("~A~{<PRE>~A</PRE>~}<p>Try again?</p></HTML>", msg, errs))

  /** The lemma base to take a lemma from: the current one ("" "") or one of a used specification. */
  def select_apply_lemma_lemmabase(base : Lemmabase, specbases : List[Speclemmabases]) : (String, String, Lemmabase) = {
    val choices = ("current unit", ("", "", base)) ::
      (for (sb <- specbases; ib <- sb.speclemmabasebases)
       yield (if (ib.instlbname == "") sb.speclemmabasespec else lformat("~A (~A)", sb.speclemmabasespec, ib.instlbname),
              (sb.speclemmabasespec, ib.instlbname, ib.instlbbase)))
    choices(outputfunctions.print_buttonlist("Apply Lemma", "Take the lemma from which specification?",
                                             choices.map(_._1))._1 - 1)._2
  }

  def select_apply_lemma_lemma(linfos : List[Lemmainfo]) : Lemmainfo = {
    if (linfos.isEmpty) fail()
    linfos(read_lemmaname("Apply which lemma?", linfos.map(l => (l.lemmaname, l.lemmagoal, l.lemmacomment)), false)._1 - 1)
  }

  /** A lemma to apply as induction lemma, with the specification and instance it comes from. */
  def select_apply_induction_lemma_lemma(base : Lemmabase, specbases : List[Speclemmabases],
                                         sysinfo : Systeminfo) : (Lemmainfo, String, String) = {
    val (spec, inst, lbase) = select_apply_lemma_lemmabase(base, specbases)
    val linfos = if (spec == "") lbase.theseqlemmas.filter_good_lemmainfos_for_current_proof(sysinfo, base)._1
                 else lbase.theseqlemmas
    (select_apply_lemma_lemma(linfos), spec, inst)
  }
}
