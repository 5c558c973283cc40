/*
 * Menu commands that the GUI sends to the backend. Each is a CosiCommand whose apply calls one
 * KIVInterface method with the command's fields and returns the state that method gives. Executing
 * a command therefore means calling apply on the current state and keeping the result.
 */
package kiv.communication

case class ShowTheorembaseCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ShowTheorembase()
}

case class ShowOptionsDialogCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.showOptionsDialog()
}

/**
 * A None name is forwarded as None; what viewTheorem shows then is up to it, not to this command.
 */
case class ViewTheoremCommand(thname: Option[String]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewTheorem(thname)
}

case class BeginProofAskCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.BeginProofAsk()
}

case class BeginProofCommand(theoremName: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.BeginProof(theoremName)
}

case class ApplyRuleCommand(ruleName: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ApplyRule(ruleName)
}

case class CheckTheoremWithKodkodCommand(theoremName: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.checkTheoremWithKodkod(theoremName)
}

case class ContinueProofAskCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ContinueProofAsk()
}

case class ExitKIVCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ExitKIV()
}
