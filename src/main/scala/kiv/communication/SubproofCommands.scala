/*
 * Wraps calls on KIVInterface as values: applying a command passes its fields unchanged to the one
 * KIVInterface method it names and returns the interface that method gives back. Applying commands
 * in turn therefore threads one interface value through them. The first eight are SubproofCommands
 * and the last four are CosiCommands.
 */
package kiv.communication

import kiv.expr.Expr
import kiv.proof.{Seq, Treepath}

/**
 * The tasks are CosiCommands carried along with the goal seq; they are not applied here but handed
 * to BeginSubproof as a list.
 */
case class BeginSubproofCommand(seq: Seq, tasks: List[CosiCommand]) extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.BeginSubproof(seq, tasks)
}

case class EndSubproofCommand() extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.EndSubproof()
}

case class SelectHeuristicsCommand(sel: Option[(Option[Boolean], List[String])]) extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.SelectHeuristics(sel)
}

case class EnableHeuristicsCommand(yes: Boolean) extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.EnableHeuristics(yes)
}

case class InitVerifyCommand() extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.InitVerify()
}

case class ExitVerifyCommand() extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ExitVerify()
}

case class ShowCurrentTreeCommand(showAll: Boolean) extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ShowCurrentTree(showAll)
}

case class GoalAgainCommand() extends SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.GoalAgain()
}

/**
 * The second and third parts of the counterexample are typed Any and reach Counterexample uncast.
 */
case class CounterexampleCommand(counterex: Option[(List[Expr], Any, Any)]) extends CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.Counterexample(counterex)
}

case class MakeLemmaCommand(protocolline: Int, lemmaInfo: Option[(Treepath, String)]) extends CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.MakeLemma(protocolline, lemmaInfo)
}

case class FileSaveCommand() extends CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.FileSave()
}

/**
 * The three replay flags go over separately; this command does not check them against each other.
 */
case class BeginProofExtCommand(theoremName: String, shouldReplay: Boolean, noReplay: Boolean, fullReplay: Boolean) extends CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.BeginProofExt(theoremName, shouldReplay, noReplay, fullReplay)
}
