package kiv.communication

import java.io.File
import java.nio.file.Path

import kiv.kivstate.{Devinfo, Booloption}
import kiv.lemmabase.Lemmainfo
import kiv.project.Unitname

import scala.reflect.ClassTag

/**
  * Interface of GUI, handling all incoming commands and providing methods to encode
  * outgoing data.
  */
trait GUIinterface {

  /**
    * Update or write new Strings and ints from the substate of devinfo
    * @param state The given devinfo state
    */
  def updateDevinfo(state: Devinfo): Unit

  /**
    * Indicate whether the system is ready for user input
    * @param state the new system state
    */
  def setSystemState(state: SystemState): Unit

  /**
    * Collapse the branch of the tree with the given id
    * @param treeId Id of the tree to collapse
    */
  def treeClose(treeId: Int): Unit

  /**
    * Hides the tree with the given id
    * @param treeId The tree id to be hidden
    */
  def treeHide(treeId: Int): Unit

  /**
    * Expand the branch of the tree with the given id
    * @param treeId treeId Id of the tree to expand
    */
  def treeOpen(treeId: Int): Unit

  /**
    * Draw a red rectangle around the specified area, e.g. mark some node
    * @param treeId The id of the tree which is marked
    * @param x the x coordinate of the top left corner
    * @param y the y coordinate of the top left corner
    * @param width the width of the rectangle
    * @param height the height of the rectangle
    */
  def drawRectangle(treeId: Int, x: Int, y: Int, width: Int, height: Int): Unit

  /**
    * Removes all red rectangles of the tree with the given tree id,
    * e.g. when the current position in the tree changes and the old position was still marked
    * @param treeId The id of the tree from which the rectangles should be deleted
    */
  def removeRectangle(treeId: Int): Unit

  /**
    * Draws a String with a given color at a given position on the GUI
    */
  def drawString(id: Int, x: Int, y: Int, textColor: String, str: String): Unit

  /**
    * Shows a new tree with the start sequence contained in seq
    * @param seq The sequent of the first node as string pair list
    */
  def showTreeSequent(label: String, treeId: Int, comment: String, seq: Sequent): Unit

  /**
   * Unlike showTreeSequent, comment comes after seq here, not before it; both are String, so a
   * swapped positional call still compiles.
   */
  def showNewsequent(label: String, treeId: Int, textColorName: String, seq: Sequent, comment: String, goalID: Int, goalIDx: Int, goalIDy: Int): Unit

  /**
    * Tells the GUI which information is available for the given tree to toogle the gui-buttons for other actions on the tree
    * @param treeId The Id of the respective tree
    * @param prune True if actions on the tree were made, such that it has less nodes after the action e.g. replay and undo previous
    * @param swtch True if an action on the tree was made, such that the current proof is not an empty one anymore
    * @param histo True if an action on the tree has been made, meaning that a proof has been done
    * @param ginfo False if the current proof is an empty one after the action
    * @param valid True if save, edit, recomment action is ok with the user
    */
  def treeNodeInfo(treeId: Int, prune: Boolean, swtch: Boolean, replay: Boolean, histo: Boolean,
                   ginfo: Boolean, valid: Boolean, collapsed: Boolean, collapseable: Boolean,
                   hasComment: Boolean, isEditableComment: Boolean): Unit

  /**
    * Opens a popup with "Replay" and "Undo" options after pressing Ctrl and clicking in the tree area
    * @param treeId The tree id of the proof tree where the action was made
    */
  def showProofPopup(treeId: Int): Unit

  /**
    * Opens and prints a list of (existing?) units
    * @param units List of units names
    */
  def openUnits(units: List[Unitname]): Unit

  /**
    * Give the focus of the GUI to the given unit; its text, signature and summary (used, users)
    * come with currentSpecText, currentSigEntries and beginUnitSummary
    */
  def switchUnit(unit: Unitname): Unit

  /**
    * Update Theorem base (tbd how and where it is displayed)
    * @param unitname Name of the current unit
    * @param lemmas list of all Lemmas
    */
  def updateTheorembase(unitname: Unitname, lemmas: List[Lemmainfo]): Unit

  /**
    * Activates heuristic selectorview window and sends the list of all existing heuristics to it
    * @param active activates/deactivates the heuristic selection (e.g. if heuristic is automatically applied this should be false)
    * @param heuristicDescription description of the heuristic
    */
  def changeHeuristics(active: Boolean, heuristicDescription: String): Unit

  /**
    * Write given text to the status message line on the bottom of the window
    * @param status The text that should be displayed
    */
  def writeStatus(status: String): Unit

  /**
   * True enables the button and false disables it.
   */
  def enableTheorembaseSavebutton(enable: Boolean): Unit

  /**
    * Creates a window with given message and title
    * @param title title of the window
    * @param message message to be displayed
    */
  def writeDisplay(title: String, message: String): Unit

  /**
    * Creates a dialog window to enter or select strings for any moment in the proof
    * @param items List of (String, T) tuples; String: name of the variable, T: logic information of the variable
    * @param label Label of the textfields/comboboxes
    * @param title The title of the dialog window
    * @param validator Validator containing a function String -> Boolean which checks if a input is valid
    * @param buttons List of button labels ("Cancel" is added automatically)
    * @tparam T Type which is used for logic purposes
    */
  def choiceDialog[T: ClassTag](items: List[(String, T)], label: Option[T] => String,
                           title: String, validator: InputValidator[T], buttons: List[String], oneline: Boolean): Unit

  /**
    * Creates a dialog box containing a list of binary options
    * @param items List of possible binary options
    */
  def MoreChoices(items: List[String], label: String, title: String, buttons: List[String]): Unit

  /**
    * Creates a dialog box containing a list of options
    * @param items List of possible options
    */
  def OneChoice(items: List[String], label: String, title: String, buttons: List[String]): Unit

  /**
   * Unlike MoreChoices and OneChoice there is no label or title; the graph has the same
   * GraphListenable[Unitname] type that windowUnit and windowProject take.
   */
  def nodechoicelist(buttons: List[String], projectDevgraph : GraphListenable[Unitname]): Unit

  /**
    * Opens an option box with yes and no options for user to answer the given question
    * @param text The question to be displayed
    * @param flag If set to true, the NO button is not displayed/enabled
    */
  def readConfirm(text: String, flag: Boolean): Unit

  /**
    * Opens an error window
    * @param errorMessage Error message displayed at top of error window
    */
  def writeError(errorMessage: String): Unit

  /**
    * Open a checkbox window to for the user to activate/deactivate checkbox options
    * @param options A list of options which can be selected / deselected by the user
    */
  def selectOptions(options: List[Booloption]): Unit

  /**
    * Sent to the GUI when a heuristic is started to be applied, contains the list of all existing heuristics
    * @param label header label
    * @param heuristics List of heuristics which are, or can be applied
    * @param selected List of all selected heuristics
    */
  def writeHeuristic(label: String, heuristics: List[String], selected: List[String]): Unit

  /**
    * Create a input window to be filled out with e.g. break condition or changed sequent
    * @param message message at top of edit window
    * @param initialValue value to display at end prompt delimiter
    */
  def editSequentWindow[T: ClassTag](title: String, message: String, initialValue: T, parse: String => T, stringify: T => String): Unit

  /**
    * Renames the tree with the given id
    * @param treeId id of the tree to rename
    * @param newTitle the new name of the tree
    */
  def renameTree(treeId: Int, newTitle: String): Unit

  /**
    * Export the tree node with the given id to a file with the given location
    * @param treeId The id of the proof tree
    * @param filename the file's locationon the file system
    */
  def exportTree(treeId: Int,filename : String): Unit

  /**
   * export the whole devgraph
   * @param filename file to export the devgraph in
   */
  def exportDevgraph(filename : String): Unit

  /**
   * Represents a complete snapshot of the proof tree.
   * @param treeData the data of the proof tree
   */
  def proofTree(treeData: TreeData): Unit

  /**
    * Focus given tree as active tree
    * @param treeid The id of the tree that should be focused
    */
  def focusTree(treeid: Int, curX:Int, curY:Int): Unit

  /**
   * All three arguments are String, so the compiler cannot catch a mix-up between lemma, spec and
   * instance names.
   */
  def newRecentLemma(lemname: String, specname: String, instname: String): Unit

  /**
   * Four independent Boolean flags; argument order is not type-checked, so pass them by name.
   */
  def enableStrategyButtons(save: Boolean, close: Boolean, backtrack: Boolean, previousNext: Boolean): Unit

  def writeCommand(commands: List[String]): Unit

  /**
   * Left carries a Goal and Right a plain String; implementations must handle both cases.
   */
  def writeGoal(goal: Either[Goal, String]): Unit

  /**
   * Loads the most recently used lemmas into the given combo box
   * @param lemmaNames the names of the "hot" lemmas
   */
  def loadHotLemmas(lemmaNames : List[String]): Unit

  /**
   * Instatiates all elements of the popup menu which appears if the user right clicks on the goal-label
   * @param seqlist a list of strings containing the available sequents in the current context.
   */
  def goalPopupMenu(seqlist : List[String]): Unit

  /**
   * The flags are, in order: provedstate, simp, rewritesimp, weaksimp, forward, cut, elim.
   */
  def showNewTheoremPopup(sequentsPath: Path, flags: List[Boolean]): Unit

  /**
   * The flags are, in order: provedstate, simp, forward, cut, elim (no rewritesimp and weaksimp).
   */
  def showOldTheoremPopup(sequentsPath: Path, flags: List[Boolean]): Unit

  /**
    * Open a new KIV window
    */
  def windowKIV(): Unit

  /**
    * Open a new unit level window (with primary focus)
    */
  def windowUnit(projectname : String, projectDevgraph : GraphListenable[Unitname]): Unit

  /**
    * Open a new strategy level window (with primary focus)
    */
  def windowStrategy(projectname : String): Unit

  /**
    * Open a new project level window (with primary focus)
    */
  def windowProject(projectname: String, projectDevgraph: GraphListenable[Unitname]): Unit

  /**
    * Open a new subproof level window (with primary focus)
    */
  def windowSubproof(projectname: String): Unit

  /**
    * Close the current active window layer and open the previous window layer
    */
  def close(): Unit

  /**
    * Terminate KIV main run loop, shutdown GUI and all threads
    */
  def exit(): Unit

  /**
    * update nodes and edges of the graph
    *
    * @param gl graph to be updated
    * @param addNodes list of nodes to add
    * @param removeNodes list of nodes to remove
    * @param renameOrUpdateNodes map from current names of nodes to updated nodes which will replace them
    * @param addEdges list of edges to add
    * @param removeEdges list of edges to remove
    */
  def updateGraph[T](gl: GraphListener[T], addNodes: List[Node[T]], removeNodes: List[T],
                     renameOrUpdateNodes: Map[T, Node[T]], addEdges: List[Edge[T]], removeEdges: List[Edge[T]]): Unit

  /**
   * remove nodes fro the graphical representation of the devgraph without removing them from the devgraph
   * @param gl graph to be updated
   * @param removeNodes nodes to be removed from the graph
   */
  def hideNodesInGraph[T](gl: GraphListener[T], removeNodes: Set[Node[T]], file: Option[File]): Unit

  /**
   * Asks the GUI to visualize the sublist of the devgraph containing all axiom dependencies.
   *
   * @param nodes list of all axioms
   * @param edges list of all axiomdependencies
   */
  def viewAxiomDependencies(nodes : List[Node[String]], edges : List[Edge[String]], graph: GraphListenable[String]): Unit

  /* The input area and the dialogs of the old generation */

  def beginProof(): Unit

  def beginThmbase(filename: String, unit: Unitname, deletelemmas: List[String], updlemmas: List[GUITheorem], addlemmas: List[GUITheorem]): Unit

  def beginUnitSummary(unit: Unitname, dir: String, status: String, statusdescr: String, used: List[Unitname], users: List[Unitname], comment: String): Unit

  def buttonfield(buttons: List[String], label: String, editflag: Boolean): Unit

  def buttonlist(buttons: List[String], label: String, editflag: Boolean): Unit

  def choicefield(buttons: List[String], label: String, editflag: Boolean): Unit

  def choicelist(buttons: List[String], label: String, editflag: Boolean): Unit

  def optbutfield(buttons: List[String], label: String, editflag: Boolean): Unit

  def optbutlist(buttons: List[String], label: String, editflag: Boolean): Unit

  def currentSigEntries(sigEntries: List[SigEntry]): Unit

  def currentSpecText(textOfSpec: String): Unit

  def inputError(errorMessage: String): Unit

  def inputHide(): Unit

  def inputOk(): Unit

  def inputSelect(editString: String): Unit

  def inputWait(): Unit

  def readInput(input: String): Unit

  def readOptinput(label: String): Unit
}
