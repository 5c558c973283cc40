package kiv

import jkiv.gui.MainWindow
import jkiv.gui.menu.MenuEntry
import kiv.communication._
import kiv.gui.dialogFactory

import javax.swing.SwingUtilities

/**
 * The start: the backend thread reading the commands of the GUI (TheCommandQueue) and sending it
 * events (TheEventQueue), and the window. With -batch there is no window and no dialog
 * (dialogFactory.enableNoDialog): the backend runs in this thread on the commands put into
 * TheCommandQueue, which no dialog delivers then.
 */
object Main {
  /** The menus; the first two entries are not menus (makeMenuBar skips them). */
  def menubar: Array[AnyRef] = Array("menubar", null,
    new MenuEntry("File <KM: F>", Array(
      new MenuEntry("Options", ShowOptionsDialogCommand()),
      new MenuEntry("---"),
      new MenuEntry("Exit <SC: control Q>", ExitKIVCommand()))),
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
      new MenuEntry("Begin Proof", BeginProofAskCommand()),
      new MenuEntry("Continue Proof", ContinueProofAskCommand()))),
    new MenuEntry("Goal", Array(
      new MenuEntry("Show Tree", ShowCurrentTreeCommand(false)),
      new MenuEntry("Find..."))),
    new MenuEntry("Control", Array(
      new MenuEntry("Stop"))))

  /** Starts the backend in its own thread; it ends with the command ExitKIV. */
  def startBackend(): Thread = {
    val thread = new Thread(() => { Backend.run(Backend.initial); () }, "backend")
    thread.start()
    thread
  }

  def main(args: Array[String]): scala.Unit =
    if (args.contains("-batch")) {
      dialogFactory.enableNoDialog()
      Backend.run(Backend.initial, () => TheCommandQueue.recv() match {
        case c: CosiCommand => c
        case c => throw kiv.basic.Cancelerror(List("Command " + c + " is not a cosi command."))
      })
    } else {
      SwingUtilities.invokeAndWait(() => new MainWindow(menubar).start())
      val backend = startBackend()
      backend.join()
      System.exit(0)
    }
}
