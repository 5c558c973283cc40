package kiv

import jkiv.gui.MainWindow
import jkiv.gui.menu.MenuEntry
import kiv.communication._
import kiv.gui.{dialogFactory, dialog_fct}

import javax.swing.SwingUtilities

/**
 * The start: the backend thread reading the commands of the GUI (TheCommandQueue) and sending it
 * events (TheEventQueue), and the window. With -batch there is no window and no dialog
 * (dialogFactory.enableNoDialog): the backend runs in this thread on the commands put into
 * TheCommandQueue, which no dialog delivers then. With -javaenv it turns the Java library sources
 * src-env-*.src of the working directory into the environment files env-*.env that loading Java
 * files reads, and ends.
 */
object Main {
  /**
   * The menus; the first two entries are not menus (makeMenuBar skips them). Apply Hot Lemma and
   * Theorem Popup have no command: the window sends the hot lemmas it holds, and asks for the theorem among those it shows.
   */
  def menubar: Array[AnyRef] = Array("menubar", null,
    new MenuEntry("File <KM: F>", Array(
      new MenuEntry("Options", ShowOptionsDialogCommand()),
      new MenuEntry("---"),
      new MenuEntry("Exit <SC: control Q>", ExitKIVCommand()))),
    new MenuEntry("Java <KM: J>", Array(
      new MenuEntry("Load Java File", LoadJavaFileCommand()),
      new MenuEntry("Export Java Source Files", ExportJavaSourceFilesCommand()))),
    new MenuEntry("Units <KM: U>", Array(
      new MenuEntry("Add Units", AddUnitsCommand()),
      new MenuEntry("Work on ...", WorkOnSpecificationCommand()),
      new MenuEntry("Load Unit ...", LoadUnitCommand()),
      new MenuEntry("Install ...", InstallSpecificationCommand()),
      new MenuEntry("Save Unit", SaveUnitCommand()),
      new MenuEntry("Reload Current Unit", ReloadSpecificationCommand()),
      new MenuEntry("Uninstall ...", UninstallSpecificationCommand()),
      new MenuEntry("Close Current Unit", CloseCurrentUnitCommand()),
      new MenuEntry("Close All Units", CloseUnitsCommand()),
      new MenuEntry("---"),
      new MenuEntry("Open Units", TransmitOpenUnitsCommand()),
      new MenuEntry("Current Unit", TransmitCurrentUnitsCommand()),
      new MenuEntry("---"),
      new MenuEntry("<Open Units>"))),
    new MenuEntry("Theorems <KM: T>", Array(
      new MenuEntry("Theorem Base", ShowTheorembaseCommand()),
      new MenuEntry("View Theorem", ViewTheoremCommand(None)),
      new MenuEntry("View Spec Theorem", ViewSpecTheoremCommand("", "")),
      new MenuEntry("Begin Proof", BeginProofAskCommand()),
      new MenuEntry("Continue Proof", ContinueProofAskCommand()),
      new MenuEntry("Check with Kodkod", CheckTheoremWithKodkodCommand("")),
      new MenuEntry("---"),
      new MenuEntry("Theorem Popup"),
      new MenuEntry("View Proof", ViewProofCommand(None)),
      new MenuEntry("Used Simplifier Rules", ViewUsedSimprulesCommand()),
      new MenuEntry("Dependency Graph", ViewDependencyGraphCommand(None)),
      new MenuEntry("Load Theorems", LoadTheoremsCommand()),
      new MenuEntry("Load Changed Theorems", LoadChangedTheoremsCommand()),
      new MenuEntry("Check Spec Theorems", CheckSpecTheoremsCommand()),
      new MenuEntry("Reload Spec Theorems", ReloadSpecTheoremsCommand()),
      new MenuEntry("Unlock Project Directory", UnlockProjectDirCommand()))),
    new MenuEntry("Goal", Array(
      new MenuEntry("Apply Rule ...", ApplyRuleCommand("")),
      new MenuEntry("Show Tree", ShowCurrentTreeCommand(false)),
      new MenuEntry("Open Goals", OpenGoalsCommand()),
      new MenuEntry("Goal Popup", OpenGoalPopupCommand(false, Nil)),
      new MenuEntry("Next Goal", NextGoalCommand()),
      new MenuEntry("Previous Goal", PreviousGoalCommand()),
      new MenuEntry("Counterexample", CounterexampleCommand(None)),
      new MenuEntry("Find..."))),
    new MenuEntry("Proof", Array(
      new MenuEntry("Heuristics ...", SelectHeuristicsCommand(None)),
      new MenuEntry("Continue Proof (heuristics off)", ContinueProofArgCommand(kiv.command.Beginproofcmdparam("", true, false, true))),
      new MenuEntry("Insert Lemma", InsertLemmaCommand("")),
      new MenuEntry("Apply Hot Lemma"),
      new MenuEntry("Make Lemma", MakeLemmaCommand(0, None)),
      new MenuEntry("Save Proof", FileSaveCommand()),
      new MenuEntry("Close Proof", CloseProofAskCommand()),
      new MenuEntry("Export Proof", ExportProofCommand(None)),
      new MenuEntry("Save Tree and Sequent", SavePruneViewTreeCommand(0)),
      new MenuEntry("Mark Simplifier Rules", MarkSimprulesCommand(0)),
      new MenuEntry("Simplifier Rules of the Proof", ViewSimprulesProofCommand()))),
    new MenuEntry("Rules", Array(
      new MenuEntry("Simplifier Rules", ViewSimplifierRulesCommand()),
      new MenuEntry("Local Simplifier Rules", ViewLocalSimplifierRulesCommand()),
      new MenuEntry("Forward Rules", ViewForwardRulesCommand()),
      new MenuEntry("Local Forward Rules", ViewLocalForwardRulesCommand()),
      new MenuEntry("Cut Rules", ViewCutRulesCommand()),
      new MenuEntry("Local Cut Rules", ViewLocalCutRulesCommand()))),
    new MenuEntry("LaTeX", Array(
      new MenuEntry("Specification", LatexSpecificationCommand()),
      new MenuEntry("Theorems", LatexTheoremsCommand()),
      new MenuEntry("Proof Protocol", LatexProofProtocolCommand()),
      new MenuEntry("Simplifier Rules", PrintSimplifierrulesCommand()))),
    new MenuEntry("View", Array(
      new MenuEntry("Unit Summary", ShowUnitsummaryCommand()),
      new MenuEntry("Specification Text", SendCurrentSpecTextCommand()),
      new MenuEntry("Signature", SendCurrentSigEntriesCommand()),
      new MenuEntry("Config File", ViewConfigFileCommand()))),
    new MenuEntry("Control", Array(
      new MenuEntry("Stop"))))

  /**
   * Starts the backend in its own thread, reading the commands with read; it ends with the command
   * ExitKIV. The tree code (painting, saving) recurses once a level of a proof tree, about a
   * kilobyte a level: the thread's stack is 256 MB (the default 1 MB fails on trees 2000 high).
   */
  def startBackend(read: () => CosiCommand = () => dialog_fct.read_cosicommand()): Thread = {
    val thread = new Thread(null, () => { Backend.run(Backend.initial, read); () }, "backend", 256L << 20)
    thread.start()
    thread
  }

  def main(args: Array[String]): scala.Unit =
    if (args.contains("-javaenv")) kiv.java.compile.create_java_env_all()
    else if (args.contains("-batch")) {
      dialogFactory.enableNoDialog()
      startBackend(() => TheCommandQueue.recv() match {
        case c: CosiCommand => c
        case c => throw kiv.basic.Cancelerror(List("Command " + c + " is not a cosi command."))
      }).join()
    } else {
      SwingUtilities.invokeAndWait(() => new MainWindow(menubar).start())
      val backend = startBackend()
      backend.join()
      System.exit(0)
    }
}
