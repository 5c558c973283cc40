/*
 * Events that write errors, status, messages, goals and commands to the GUI, set its system state,
 * and open dialogs such as confirm questions, heuristic lists, node choices, sequent editing and
 * choice lists. Each event's apply hands its fields unchanged to one GUIinterface method and
 * returns Unit. The event value therefore carries the whole message. The user's answer to a dialog
 * comes back as a separate command, not through the event.
 */
package kiv.communication

import kiv.kivstate.Booloption
import kiv.project.Unitname

import scala.reflect.ClassTag

case class WriteErrorEvent(errorMessage: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeError(errorMessage)
}

case class WriteStatusEvent(status: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeStatus(status)
}

case class SystemStateEvent(state: SystemState) extends Event {
  override def apply(GUI: GUIinterface) = GUI.setSystemState(state)
}

/** flag: no "No" button */
case class ReadConfirmEvent(text: String, flag: Boolean) extends Event {
  override def apply(GUI: GUIinterface) = GUI.readConfirm(text, flag)
}

case class WriteDisplayEvent(title: String, message: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeDisplay(title, message)
}

case class WriteHeuristicEvent(label: String, heuristics: List[String], selected: List[String]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeHeuristic(label, heuristics, selected)
}

/**
 * The project graph goes to the GUI as a GraphListenable, so the view can register on it with
 * addListener and follow its updates.
 */
case class NodechoicelistEvent(buttons: List[String], projectDevgraph: GraphListenable[Unitname]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.nodechoicelist(buttons, projectDevgraph)
}

case class WriteCommandEvent(commands: List[String]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeCommand(commands)
}

/**
 * parse and stringify are passed along so the GUI can convert between the edited text and T; the
 * ClassTag context bound makes T's runtime class available at that call.
 */
case class EditSequentWindowEvent[T: ClassTag](title: String, message: String, initialValue: T,
                                               parse: String => T, stringify: T => String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.editSequentWindow(title, message, initialValue, parse, stringify)
}

/**
 * Left carries a goal with formula positions to mark, Right carries plain text shown in place of a
 * goal.
 */
case class WriteGoalEvent(goal: Either[Goal, String]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.writeGoal(goal)
}

/**
 * These overloads let callers pass a Goal or a String directly; for example WriteGoalEvent("none")
 * builds WriteGoalEvent(Right("none")).
 */
object WriteGoalEvent {
  def apply(goal: Goal): WriteGoalEvent = WriteGoalEvent(Left(goal))
  def apply(text: String): WriteGoalEvent = WriteGoalEvent(Right(text))
}

case class GoalPopupMenuEvent(seqlist: List[String]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.goalPopupMenu(seqlist)
}

case class SelectOptionsEvent(options: List[Booloption]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.selectOptions(options)
}

case class ChangeHeuristicsEvent(active: Boolean, heuristicDescription: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.changeHeuristics(active, heuristicDescription)
}

/**
 * The four flags reach enableStrategyButtons in this order; since all are Boolean, a swapped
 * argument would still compile.
 */
case class EnableStrategyButtonsEvent(save: Boolean, close: Boolean, backtrack: Boolean, previousNext: Boolean) extends Event {
  override def apply(GUI: GUIinterface) = GUI.enableStrategyButtons(save, close, backtrack, previousNext)
}

/**
 * A dialog to choose one of the items or to enter one's own, read by parse (the value and the
 * text after it); print shows an item in the input line.
 */
case class ChoiceDialogEvent[T: ClassTag](items: List[(String, T)], label: String, title: String,
                                          parse: String => (T, String), print: T => String,
                                          buttons: List[String]) extends Event {
  override def apply(GUI: GUIinterface) =
    // With no item the dialog shows label, with Some(x) it shows print(x). The validator keeps
    // only the value parse returns and drops the rest of the text, so an input passes exactly when
    // parse does not throw.
    GUI.choiceDialog(items, (item: Option[T]) => item.fold(label)(print), title,
                     new InputValidator((input: String) => parse(input)._1), buttons, true)
}
