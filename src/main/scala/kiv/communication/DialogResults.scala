package kiv.communication

/** The user has read an error message. */
case class ErrorOkCommand() extends Command with WaitableCommand

/** The element chosen or entered in a choice dialog; None if the dialog was closed. */
case class OwnchoiceDialogCommand(item: Option[Any]) extends Command with WaitableCommand

/** The heuristics selected, unless canceled. */
case class WriteHeuristicResult(canceled: Boolean, names: List[String]) extends Command with WaitableCommand

/** The edited sequent (or formula); None if the edit was canceled. */
case class EditSequentWindowResult(sequent: Option[Any]) extends Command with WaitableCommand

/** The number (from 1) of the entry chosen in the goal's popup menu; None if it was dismissed. */
case class GoalPopupResult(index: Option[Int]) extends Command with WaitableCommand

/** The nodes chosen in the graph, unless canceled. */
case class NodechoiceResult(canceled: Boolean, selectedNodes: List[Node[kiv.project.Unitname]]) extends Command with WaitableCommand
