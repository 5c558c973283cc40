package kiv.gui

import kiv.communication._
import kiv.expr.{Expr, Type, Xov}
import kiv.printer.prettyprint
import kiv.proof.Seq
import kiv.rule.Fmapos
import kiv.util.basicfuns.fail

/** Dialogs that ask the user to choose among printed alternatives or to enter a name. */
object outputfunctions {
  def theJkivDialog = dialog_fct.theJkivDialog

  /** The formulas printed on one line each, as button labels. */
  def format_fmas(fmas : List[Expr]) : List[String] = fmas.map(prettyprint.xpp_one_line(_, 80))

  /** Asks for one of the buttons: its number (from 1) and its label. Cancel fails. */
  def print_buttonlist(title : String, lbl : String, buttons : List[String]) : (Int, String) =
    select_button(ButtonlistEvent(buttons, lbl, false), buttons)

  /** As print_buttonlist, the buttons laid out as a field. */
  def print_buttonfield(title : String, lbl : String, buttons : List[String]) : (Int, String) =
    select_button(ButtonfieldEvent(buttons, lbl, false), buttons)

  private def select_button(ev : Event, buttons : List[String]) : (Int, String) = {
    theJkivDialog.jkiv_send_scala(ev)
    val res = theJkivDialog.jkiv_wait_for_command[AnswerCommand]().answer
    dialog_fct.input_ok()
    res match {
      case OKAnswer(pos) => (pos, buttons(pos - 1))
      case SelectAnswer(pos) => (pos, buttons(pos - 1))
      case _ => fail
    }
  }

  /** Asks for any number of the entries: their numbers (from 1) and labels. Cancel fails. */
  def print_multichoice_list(lbl : String, buttons : List[String]) : (List[Int], List[String]) = {
    val nos = dialog_fct.select_set[Int](false, lbl, buttons.zip(1 to buttons.length))
    dialog_fct.input_ok()
    (nos, nos.map(n => buttons(n - 1)))
  }

  /** Asks which of the lists of formula positions to execute; each is shown by its formulas. */
  def read_execute_fmas(title : String, seq : Seq, posses : List[List[Fmapos]]) : List[Fmapos] = {
    val buttons = posses.map(ps => prettyprint.lformat("~{~A~^  and  ~}",
                                                       format_fmas(ps.map(seq.select_fpos))))
    posses(print_buttonlist(title, prettyprint.lformat("~A for which formulas?", title), buttons)._1 - 1)
  }

  /** A string entered by the user or one of the suggestions. */
  def read_any_string(title : String, lbl : String, suggestions : List[String]) : String = {
    val res = dialog_fct.select_elem[String](true, title, lbl, suggestions.map(s => (s, s)), None)
    dialog_fct.input_ok()
    res
  }

  /**
   * A name entered by the user that check (given the name and names) finds nothing against; its
   * messages are shown and the user asked again.
   */
  def read_new_name_check(title : String, lbl : String, names : List[String])
                         (check : (String, List[String]) => List[String]) : String = {
    var name = dialog_fct.read_input(title, lbl).trim
    var errs = check(name, names)
    while (errs.nonEmpty) {
      dialog_fct.input_error(prettyprint.lformat("~{~A~^~%~}", errs))
      name = dialog_fct.read_input_aux.trim
      errs = check(name, names)
    }
    dialog_fct.input_ok()
    name
  }

  /** A variable of type typ named by the user (created if new) that is none of the forbidden. */
  def read_variable_create_check(title : String, lbl : String, typ : Type, forbidden : List[Xov]) : Xov = {
    var name = dialog_fct.read_input(title, lbl).trim
    while (name.isEmpty || name.exists(_.isWhitespace) || forbidden.exists(_.xovstring == name)) {
      dialog_fct.input_error(if (name.isEmpty || name.exists(_.isWhitespace)) "Please enter one variable name."
                             else prettyprint.lformat("The variable ~A may not be used here.", name))
      name = dialog_fct.read_input_aux.trim
    }
    dialog_fct.input_ok()
    Xov(Symbol(name), typ, false)
  }
}
