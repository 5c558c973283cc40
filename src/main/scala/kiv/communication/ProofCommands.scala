/*
 * Commands for the theorem base, proofs, proof trees, rule views, LaTeX output and unit
 * information, which the backend applies to its state. Each apply forwards its fields to one
 * KIVInterface method and returns the state that method gives. Only CloseProofAskCommand casts the
 * state to Backend first. The file ends with ViewAxiomDependenciesEvent, which runs the other way:
 * the GUI performs it.
 */
package kiv.communication

import kiv.command.Beginproofcmdparam
import kiv.proof.Treepath

/** The commands of the theorem base, proofs and their trees, rule lists, LaTeX and the unit (menus and popups). */
case class SetTheoremFeaturesCommand(feature_selection: String, features: List[String]) extends Command with CosiCommand {
  /**
   * The selection string and the feature list go to SetTheoremFeatures as given; the command
   * neither checks nor changes them.
   */
  def apply(kiv: KIVInterface): KIVInterface = kiv.SetTheoremFeatures(feature_selection, features)
}

case class ShowTheoremPopupCommand(theoremName: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ShowTheoremPopup(theoremName)
}

case class ShowNewTheoremPopupCommand(theoremName: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ShowNewTheoremPopup(theoremName)
}

case class ViewSpecTheoremCommand(thname: String, specname: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ViewSpecTheorem(thname, specname)
}

/**
 * None is forwarded as None, so viewDependencyGraph decides what to show without a theorem name;
 * ViewProofCommand does the same with viewProof.
 */
case class ViewDependencyGraphCommand(thname: Option[String]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewDependencyGraph(thname)
}

case class UnlockProjectDirCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.unlockProjectDir()
}

case class ContinueProofArgCommand(arg: Beginproofcmdparam) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ContinueProofArg(arg)
}

/**
 * The save flag goes straight to CloseProof. CloseProofAskCommand below has no flag and goes
 * through the Backend method CloseProofAsk instead.
 */
case class CloseProofCommand(save: Boolean) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CloseProof(save)
}

case class CloseProofAskCommand() extends Command with CosiCommand {
  /**
   * The state must be a Backend at run time. With any other KIVInterface implementation,
   * asInstanceOf throws ClassCastException before CloseProofAsk runs.
   */
  def apply(kiv: KIVInterface): KIVInterface = kiv.asInstanceOf[Backend].CloseProofAsk()
}

case class InsertLemmaCommand(lemmaname: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.InsertLemma(lemmaname)
}

/**
 * The lemma names are forwarded as one list in their given order, so a single command carries
 * several lemmas.
 */
case class ApplyHotLemmaCommand(lemmalist: List[String]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ApplyHotLemma(lemmalist)
}

case class ViewProofCommand(thname: Option[String]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewProof(thname)
}

/**
 * A None file name is forwarded unchanged; what happens without a name is left to ExportProof.
 */
case class ExportProofCommand(filename: Option[String]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ExportProof(filename)
}

case class SavePruneViewTreeCommand(index: Int) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.SavePruneViewTree(index)
}

/**
 * Both line numbers are Int, so swapping them would still compile; their order here must match
 * UpdateTreeComment's parameters.
 */
case class UpdateTreeCommentCommand(lineNodeToStartFrom: Int, lineToAddComment: Int, comment: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.UpdateTreeComment(lineNodeToStartFrom, lineToAddComment, comment)
}

/**
 * Like SavePruneViewTreeCommand, this only forwards the index and does no range check of its own.
 */
case class MarkSimprulesCommand(index: Int) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.MarkSimprules(index)
}

case class ViewUsedSimprulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewUsedSimprules()
}

case class ViewSimprulesProofCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewSimprulesProof()
}

case class OpenGoalsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.OpenGoals()
}

/**
 * The flag and the selection list reach openGoalPopup unchanged, an empty list included.
 */
case class OpenGoalPopupCommand(take_node_selection: Boolean, selection: List[Int]) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.openGoalPopup(take_node_selection, selection)
}

case class NextGoalCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.NextGoal()
}

case class PreviousGoalCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.PreviousGoal()
}

case class ViewSimplifierRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewSimplifierRules()
}

case class ViewLocalSimplifierRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewLocalSimplifierRules()
}

case class ViewForwardRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewForwardRules()
}

case class ViewLocalForwardRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewLocalForwardRules()
}

case class ViewCutRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewCutRules()
}

case class ViewLocalCutRulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewLocalCutRules()
}

/**
 * This command and the LaTeX commands below carry no fields, so what they produce depends only on
 * the state at apply time.
 */
case class PrintSimplifierrulesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.PrintSimplifierrules()
}

case class LatexSpecificationCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LatexSpecification()
}

case class LatexPrintSpecificationsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.latexPrintSpecifications()
}

case class LatexTheoremsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LatexTheorems()
}

case class LatexProofProtocolCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LatexProofProtocol()
}

case class ShowUnitsummaryCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ShowUnitsummary()
}

/**
 * No data travels with this command; the text that is sent comes from the state when apply runs.
 */
case class SendCurrentSpecTextCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.SendCurrentSpecText()
}

case class SendCurrentSigEntriesCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.SendCurrentSigEntries()
}

case class ViewConfigFileCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.viewConfigFile()
}

case class LoadTheoremsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.LoadTheorems()
}

case class CheckSpecTheoremsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.CheckSpecTheorems()
}

case class ReloadSpecTheoremsCommand() extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.ReloadSpecTheorems()
}

/** The axiom dependencies of the theorems, shown as a graph. */
case class ViewAxiomDependenciesEvent(nodes: List[Node[String]], edges: List[Edge[String]], graph: GraphListenable[String]) extends Event {
  /**
   * Unlike the commands above, this is an Event. Its apply acts on the GUI and returns Unit,
   * handing over the node and edge lists together with the graph that a view can register on
   * through addListener.
   */
  override def apply(GUI: GUIinterface) = GUI.viewAxiomDependencies(nodes, edges, graph)
}
