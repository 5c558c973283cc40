/*
 * Shows the events of the backend in a Swing window and turns user actions into commands sent
 * through TheCommandQueue. start runs a daemon thread that takes each event from TheEventQueue and
 * applies it to the window on the Swing thread, so all state here is touched from that one thread.
 * The state kept between events is the last picture of each proof tree, the shown theorems of each
 * unit, the unit graph, the hot lemmas, the theorem whose popup was asked for, and the last input
 * dialog. A theorem popup takes two steps: a right click or Theorems -> Theorem Popup records
 * popupTheorem and asks the backend, and the backend's showOldTheoremPopup or showNewTheoremPopup
 * reply reads it. Dialog methods set lastDialog so that inputError and inputWait can show the same
 * dialog again.
 */
package jkiv.gui

import java.awt.{BorderLayout, Color, Cursor, Dimension, Graphics}
import java.awt.event.{MouseAdapter, MouseEvent}
import java.io.File
import java.nio.file.Path
import javax.swing._

import jkiv.KivAction
import jkiv.gui.menu.MenuEntry
import kiv.communication._
import kiv.graph.DevGraphNode
import kiv.kivstate.{Booloption, Devinfo}
import kiv.lemmabase.Lemmainfo
import kiv.project.Unitname

import scala.reflect.ClassTag

/**
 * The main window: the menu bar, the units of the project, the output text, the theorem base, the
 * proof tree and the status line. It shows what the events of the backend carry and answers the backend's dialogs with the
 * commands they wait for.
 */
class MainWindow(menubar: Array[AnyRef]) extends GUIinterface {
  private val frame = new JFrame("Window")
  private val output = new JTextArea(20, 80)
  private val status = new JLabel(" ")
  private val theorems = new DefaultListModel[String]
  private val theoremList = new JList(theorems)
  /** the theorem whose popup the backend was asked for (a right click in the theorem list, or Theorems -> Theorem Popup) */
  private var popupTheorem = ""
  /** Asks the backend for the popup of the theorem of the list's entry, selected in the Theorems tab. */
  private def theoremPopup(i: Int): scala.Unit = {
    tabs.setSelectedIndex(1)
    theoremList.setSelectedIndex(i)
    // The name is the entry cut at its first space: beginThmbase writes "name  status  goal", so
    // "lem1  proved  x > 0" gives "lem1".
    popupTheorem = theorems.get(i).takeWhile(_ != ' ')
    send(ShowTheoremPopupCommand(popupTheorem))
  }
  /**
   * Paints the tree that proofTree or treeOpen last gave to showTree.
   */
  private val treePanel = new TreePanel
  /** the units of the project's development graph, with their state and the units they use; a double click works on one */
  private val units = new DefaultListModel[String]
  private val unitsList = new JList(units)
  /**
   * Carries no data; updateGraph compares its listener argument with this object to tell unit
   * graph updates from other graphs.
   */
  private object unitsView extends GraphListener[Unitname]
  private var unitNodes = Map[Unitname, Node[Unitname]]()
  private var unitEdges = Set[Edge[Unitname]]()
  /** the hot lemmas of the current unit, the last recent first; Proof -> Apply Hot Lemma sends them (plain names: no spec theorems) */
  private var hotLemmas = List[String]()
  /** the last input dialog, shown again when the backend waits for a new answer (inputWait, inputError) */
  private var lastDialog: String => scala.Unit = _ => ()

  output.setEditable(false)
  frame.setJMenuBar(MenuEntry.makeMenuBar(menubar))
  // Only the Proof and Theorems menus are searched; getItem gives null for separators, which are
  // skipped.
  for (i <- 0 until frame.getJMenuBar.getMenuCount; m = frame.getJMenuBar.getMenu(i) if m.getText == "Proof" || m.getText == "Theorems";
       j <- 0 until m.getItemCount; item = m.getItem(j) if item != null) item.getText match {
    // These two entries carry no command, so they get their listeners here, sending state the
    // window holds.
    case "Apply Hot Lemma" => item.addActionListener(_ => send(ApplyHotLemmaCommand(hotLemmas)))
    case "Theorem Popup" => item.addActionListener(_ =>
      if (theorems.isEmpty) writeStatus("There is no theorem.")
      else { val i = selectOne("Choose the theorem.", (0 until theorems.size).map(theorems.get).toList); if (i >= 0) theoremPopup(i) })
    case _ =>
  }
  private val tabs = new JTabbedPane
  tabs.addTab("Output", new JScrollPane(output))
  tabs.addTab("Theorems", new JScrollPane(theoremList))
  theoremList.addMouseListener(new MouseAdapter {
    override def mousePressed(e: MouseEvent): scala.Unit = {
      val i = theoremList.locationToIndex(e.getPoint)
      if (SwingUtilities.isRightMouseButton(e) && i >= 0) theoremPopup(i)
    }
  })
  tabs.addTab("Proof tree", new JScrollPane(treePanel))
  treePanel.addMouseListener(new MouseAdapter {
    override def mousePressed(e: MouseEvent): scala.Unit = if (SwingUtilities.isRightMouseButton(e) && treePanel.data != null)
      treePanel.data.nodelist.find(n => new java.awt.Rectangle(n.x, n.y, n.w, n.h).contains(e.getPoint)).foreach { n =>
        val menu = new JPopupMenu
        val item = new JMenuItem("Comment ...")
        val id = treePanel.data.id
        item.addActionListener(_ => Option(JOptionPane.showInputDialog(frame, "Comment of node " + n.nodeno, n.comment))
                                      .foreach(c => send(UpdateTreeCommentCommand(id, n.nodeno, c))))
        menu.add(item)
        menu.show(treePanel, e.getX, e.getY)
      }
  })
  frame.getContentPane.add(tabs, BorderLayout.CENTER)
  // A fixed width keeps the list from growing with long "uses" lines.
  unitsList.setFixedCellWidth(220)
  unitsList.addMouseListener(new MouseAdapter {
    override def mouseClicked(e: MouseEvent): scala.Unit =
      if (e.getClickCount == 2 && unitsList.getSelectedIndex >= 0)
        // The selected index works because updateGraph fills units in the same by-name order of
        // unitNodes' keys.
        send(WorkOnUnitCommand(Some(unitNodes.keys.toList.sortBy(_.name).apply(unitsList.getSelectedIndex))))
  })
  frame.getContentPane.add(new JScrollPane(unitsList), BorderLayout.WEST)
  frame.getContentPane.add(status, BorderLayout.SOUTH)
  frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE)
  frame.pack()
  frame.setVisible(true)

  /** Takes the events of the backend and performs them on the window, in the Swing thread. */
  def start(): Thread = {
    // take blocks until an event arrives; invokeLater hands each event to the Swing thread in
    // arrival order. As a daemon thread, the pump does not keep the JVM alive.
    val pump = new Thread(() => while (true) {
      val ev = TheEventQueue.take()
      SwingUtilities.invokeLater(() => ev.apply(this))
    }, "events")
    pump.setDaemon(true)
    pump.start()
    pump
  }

  private def send(c: Command): scala.Unit = TheCommandQueue.send(c)
  private def show(line: Any*): scala.Unit = output.append(line.mkString(" ") + "\n")

  /** A list of the entries; an empty one (the unnamed generation principle) a line high, as the list's height is its first entry's. */
  private def listOf(entries: List[String]): JList[AnyRef] = new JList(entries.map(e => if (e.isEmpty) " " else e).toArray[AnyRef])

  /** Asks for one of the entries; its index, or -1 on cancel. */
  private def selectOne(label: String, entries: List[String]): Int = {
    // On OK with nothing selected, getSelectedIndex is -1, so the caller treats it as a cancel.
    val list = listOf(entries)
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    if (JOptionPane.showConfirmDialog(frame, Array[AnyRef](label, new JScrollPane(list)), "Select", JOptionPane.OK_CANCEL_OPTION)
        == JOptionPane.OK_OPTION) list.getSelectedIndex else -1
  }

  /** Asks for some of the entries (the preselected ones marked); their indexes, or None on cancel. */
  private def selectSome(label: String, entries: List[String], preselected: List[String]): Option[List[Int]] = {
    val list = listOf(entries)
    // A preselected name missing from entries maps to -1, which JList ignores as an index out of
    // range.
    list.setSelectedIndices(preselected.map(entries.indexOf(_)).toArray)
    if (JOptionPane.showConfirmDialog(frame, Array[AnyRef](label, new JScrollPane(list)), "Select", JOptionPane.OK_CANCEL_OPTION)
        == JOptionPane.OK_OPTION) Some(list.getSelectedIndices.toList) else None
  }

  /**
   * Each answer index is 1-based: the first button gives answer(1). Cancel, or OK with no choice,
   * sends CancelAnswer.
   */
  private def selection(buttons: List[String], label: String, answer: Int => Answer): scala.Unit = {
    // The closure takes a prefix for the label, so inputError can show the same choice again with
    // the error message in front.
    lastDialog = msg => {
      val i = selectOne(msg + label, buttons)
      send(AnswerCommand(if (i < 0) CancelAnswer else answer(i + 1)))
    }
    lastDialog("")
  }

  private def input(label: String, answer: String => Answer): scala.Unit = {
    lastDialog = msg => {
      // showInputDialog gives null on cancel or close, which becomes CancelAnswer.
      val str = JOptionPane.showInputDialog(frame, msg + label)
      send(AnswerCommand(if (str == null) CancelAnswer else answer(str)))
    }
    lastDialog("")
  }

  def updateDevinfo(state: Devinfo): scala.Unit = show("state:", state.currentUnit.getOrElse(""))
  def setSystemState(state: SystemState): scala.Unit =
    frame.setCursor(Cursor.getPredefinedCursor(if (state == SystemState.Busy) Cursor.WAIT_CURSOR else Cursor.DEFAULT_CURSOR))
  /** The tree closed: the Proof tree tab, if it shows the tree, is cleared. */
  def treeClose(treeId: Int): scala.Unit = { treeHide(treeId); trees -= treeId }
  def treeHide(treeId: Int): scala.Unit =
    // Only the shown tree is cleared; hiding a tree that is not shown leaves the panel as it is.
    if (treePanel.data != null && treePanel.data.id == treeId) { showTree(null); treePanel.mark = None }
  /** The tree's last picture in the Proof tree tab, brought to the front. */
  def treeOpen(treeId: Int): scala.Unit = { trees.get(treeId).foreach(showTree); tabs.setSelectedIndex(2) }
  def drawRectangle(treeId: Int, x: Int, y: Int, width: Int, height: Int): scala.Unit = {
    treePanel.mark = Some((x, y, width, height)); treePanel.repaint()
  }
  def removeRectangle(treeId: Int): scala.Unit = { treePanel.mark = None; treePanel.repaint() }
  def drawString(id: Int, x: Int, y: Int, textColor: String, str: String): scala.Unit = {
    // The strings build up until showTree resets them for the next picture.
    treePanel.strings ::= ((x, y, str)); treePanel.repaint()
  }
  def showTreeSequent(label: String, treeId: Int, comment: String, seq: Sequent): scala.Unit = show(label, comment, seq)
  def showNewsequent(label: String, treeId: Int, textColorName: String, seq: Sequent, comment: String, goalID: Int,
                     goalIDx: Int, goalIDy: Int): scala.Unit = show(label, comment, seq)
  def treeNodeInfo(treeId: Int, prune: Boolean, swtch: Boolean, replay: Boolean, histo: Boolean, ginfo: Boolean,
                   valid: Boolean, collapsed: Boolean, collapseable: Boolean, hasComment: Boolean,
                   isEditableComment: Boolean): scala.Unit = ()
  def showProofPopup(treeId: Int): scala.Unit = show("proof popup:", treeId)
  /**
   * The Open Units list is rebuilt from the event; when no unit is open, no theorem base is shown
   * either.
   */
  def openUnits(units: List[Unitname]): scala.Unit = {
    UnitJMenu.openUnits.clear()
    units.foreach(u => UnitJMenu.openUnits.addElement(new KivAction(u.name, OpenUnitCommand(u.name))))
    if (units.isEmpty) theorems.clear()
    show("open units:", units.map(_.name).mkString(", "))
  }
  /**
   * Hot lemmas belong to a unit, so a switch empties them until loadHotLemmas or newRecentLemma
   * fills them again.
   */
  def switchUnit(unit: Unitname): scala.Unit = { hotLemmas = Nil; show("current unit:", unit.name) }
  def updateTheorembase(unitname: Unitname, lemmas: List[Lemmainfo]): scala.Unit = {
    theorems.clear(); lemmas.foreach(l => theorems.addElement(l.lemmaname))
  }
  def changeHeuristics(active: Boolean, heuristicDescription: String): scala.Unit =
    show("heuristics:", heuristicDescription, if (active) "on" else "off")
  def writeStatus(status: String): scala.Unit = this.status.setText(status)
  def enableTheorembaseSavebutton(enable: Boolean): scala.Unit = ()
  def writeDisplay(title: String, message: String): scala.Unit = { show(title); show(message); tabs.setSelectedIndex(0) }
  def choiceDialog[T: ClassTag](items: List[(String, T)], label: Option[T] => String, title: String,
                                validator: InputValidator[T], buttons: List[String], oneline: Boolean): scala.Unit = {
    // The label gets None as there is no current choice yet; the chosen item's value is sent, or
    // None on cancel.
    val i = selectOne(label(None), items.map(_._1))
    send(OwnchoiceDialogCommand(if (i < 0) None else Some(items(i)._2)))
  }
  def MoreChoices(items: List[String], label: String, title: String, buttons: List[String]): scala.Unit = show(title, label, items)
  def OneChoice(items: List[String], label: String, title: String, buttons: List[String]): scala.Unit = show(title, label, items)
  def nodechoicelist(buttons: List[String], projectDevgraph: GraphListenable[Unitname]): scala.Unit = {
    // Buttons are matched to unit nodes by name; a name with no node is dropped, so indexes chosen
    // refer to nodes. Cancel sends true with no nodes.
    val nodes = buttons.flatMap(b => unitNodes.values.find(_.name == b))
    send(selectSome("Units", nodes.map(_.name), Nil).fold(NodechoiceResult(true, Nil))(is => NodechoiceResult(false, is.map(nodes))))
  }
  /** The text of a dialog; where it is larger than 2/3 of the screen, in a scroll pane of that size, so that the dialog's buttons stay on the screen. */
  private def fitted(text: String): AnyRef = {
    // The option pane is built only to measure the text's preferred size; its empty options array
    // gives it no buttons.
    val view = new JOptionPane(text, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, Array[AnyRef]())
    val (d, max) = (view.getPreferredSize, java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment.getMaximumWindowBounds)
    if (d.width <= max.width * 2 / 3 && d.height <= max.height * 2 / 3) text
    else {
      val pane = new JScrollPane(view)
      pane.getVerticalScrollBar.setUnitIncrement(16)
      // Example: with a maximum window area of 1920 by 1080, the limit is 1280 by 720; text
      // measuring 1500 by 400 gets a pane 1280 by 400. The 20 extra pixels of width make room for
      // the vertical scroll bar.
      pane.setPreferredSize(new Dimension(d.width + 20 min max.width * 2 / 3, d.height min max.height * 2 / 3))
      pane
    }
  }
  def readConfirm(text: String, flag: Boolean): scala.Unit =
    send(JOptionPane.showConfirmDialog(frame, fitted(text), "Confirm",
                                       if (flag) JOptionPane.YES_NO_CANCEL_OPTION else JOptionPane.YES_NO_OPTION) match {
      case JOptionPane.YES_OPTION => ConfirmYesCommand()
      case JOptionPane.NO_OPTION => ConfirmNoCommand()
      case _ => ConfirmCancelCommand()
    })
  def writeError(errorMessage: String): scala.Unit = {
    // The dialog is modal, so ErrorOkCommand is sent only once the user has closed it.
    JOptionPane.showMessageDialog(frame, errorMessage, "Error", JOptionPane.ERROR_MESSAGE)
    send(ErrorOkCommand())
  }
  def selectOptions(options: List[Booloption]): scala.Unit = show("options:", options.mkString(", "))
  def writeHeuristic(label: String, heuristics: List[String], selected: List[String]): scala.Unit =
    // Cancel sends true with no heuristics; OK sends false and the chosen names, found again by
    // index in heuristics.
    send(selectSome(label, heuristics, selected) match {
      case Some(is) => WriteHeuristicResult(false, is.map(heuristics))
      case None => WriteHeuristicResult(true, Nil)
    })
  def editSequentWindow[T: ClassTag](title: String, message: String, initialValue: T, parse: String => T,
                                     stringify: T => String): scala.Unit = {
    val str = JOptionPane.showInputDialog(frame, message, stringify(initialValue))
    // Cancel gives None; otherwise the edited text is parsed before it is sent.
    send(EditSequentWindowResult(Option(str).map(parse)))
  }
  /**
   * Index 2 is the Proof tree tab; the one tab holds whichever tree is shown.
   */
  def renameTree(treeId: Int, newTitle: String): scala.Unit = tabs.setTitleAt(2, newTitle)
  def exportTree(treeId: Int, filename: String): scala.Unit = show("export tree to", filename)
  def exportDevgraph(filename: String): scala.Unit = show("export development graph to", filename)
  /** the last picture of each tree */
  private var trees = Map[Int, TreeData]()
  /**
   * Shows the tree. An update carries the goals first to last changed (numbered anew); the others
   * are kept from the last picture, those after them numbered on by the change of the number of goals.
   */
  def proofTree(treeData: TreeData): scala.Unit = {
    (treeData.kind, trees.get(treeData.id)) match {
      // Worked example: old goals 1 to 10, update first 4, last 6, diff 1. Old goals 4 and 5 are
      // dropped, since their range ends at last - diff = 5. Goals 1 to 3 stay, and 6 to 10 become
      // 7 to 11. The new goals 4 to 6 fill the gap.
      case (TreeDataUpdate(first, last, diff), Some(old)) =>
        def kept(no: Int) = no < first || no > last - diff
        def no(n: Int) = if (n > last - diff) n + diff else n
        // Kept old parts are put in front, so the new parts are painted after them. A line stays
        // only when both of its ends stay. Without an old picture, the update is shown as it came.
        treeData.nodelist.prependAll(old.nodelist.filter(n => kept(n.nodeno)).map(n => n.copy(nodeno = no(n.nodeno))))
        treeData.linelist.prependAll(old.linelist.filter(l => kept(l.src_no) && kept(l.trg_no)).map(l => l.copy(src_no = no(l.src_no), trg_no = no(l.trg_no))))
        treeData.textlist.prependAll(old.textlist.filter(t => kept(t.nodeno)).map(t => t.copy(nodeno = no(t.nodeno))))
      case _ =>
    }
    // The merged picture becomes the old one for the next update of this tree.
    trees += treeData.id -> treeData
    showTree(treeData)
  }
  /** Shows the tree in the Proof tree tab (null: none). */
  private def showTree(treeData: TreeData): scala.Unit = {
    treePanel.data = treeData; treePanel.strings = Nil
    // A null preferred size lets the layout compute one; revalidate makes the scroll pane take up
    // the new size.
    treePanel.setPreferredSize(if (treeData == null) null else new Dimension(treeData.width, treeData.height))
    treePanel.revalidate(); treePanel.repaint()
  }
  def focusTree(treeid: Int, curX: Int, curY: Int): scala.Unit = tabs.setSelectedIndex(2)
  def newRecentLemma(lemname: String, specname: String, instname: String): scala.Unit = {
    // Only lemmas with no spec name are kept. A lemma already there moves to the front instead of
    // appearing twice, so [b, a] with a gives [a, b].
    if (specname.isEmpty) hotLemmas = lemname :: hotLemmas.filterNot(_ == lemname)
    show("recent lemma:", lemname, specname, instname)
  }
  def enableStrategyButtons(save: Boolean, close: Boolean, backtrack: Boolean, previousNext: Boolean): scala.Unit = ()
  def writeCommand(commands: List[String]): scala.Unit = show(commands.mkString("\n"))
  def writeGoal(goal: Either[Goal, String]): scala.Unit = {
    show(goal.fold(g => kiv.printer.prettyprint.xpp(g.seq), s => s)); tabs.setSelectedIndex(0)
  }
  def loadHotLemmas(lemmaNames: List[String]): scala.Unit = { hotLemmas = lemmaNames; show("hot lemmas:", lemmaNames.mkString(", ")) }
  def goalPopupMenu(seqlist: List[String]): scala.Unit = {
    val i = selectOne("Goal", seqlist)
    // The goal is sent 1-based, or None on cancel.
    send(GoalPopupResult(if (i < 0) None else Some(i + 1)))
  }
  def showNewTheoremPopup(sequentsPath: Path, flags: List[Boolean]): scala.Unit =
    // Flags 0, 1, 4, 5 and 6 of the new list are taken in the order showOldTheoremPopup reads; the
    // list needs at least seven flags.
    showOldTheoremPopup(sequentsPath, List(flags(0), flags(1), flags(4), flags(5), flags(6)))
  /**
   * The popup of the theorem right-clicked or chosen: view it, begin its proof, and its features as rule
   * (flags: proved state, simplifier, forward, cut, elimination rule); a changed feature sets them.
   */
  def showOldTheoremPopup(sequentsPath: Path, flags: List[Boolean]): scala.Unit = {
    // The name is read now, as the backend's reply comes after theoremPopup set it.
    val name = popupTheorem
    val menu = new JPopupMenu(name)
    def item(label: String, c: Command) = { val i = new JMenuItem(label); i.addActionListener(_ => send(c)); menu.add(i) }
    item("View", ViewTheoremCommand(Some(name)))
    item("Begin Proof", BeginProofCommand(name))
    menu.addSeparator()
    val features = List("simp", "forward", "cut", "elim").zip(List("Simplifier rule", "Forward rule", "Cut rule", "Elimination rule"))
    // Each feature is paired with the flag after the proved state; with fewer flags, fewer boxes
    // are shown.
    val boxes = features.zip(flags.drop(1)).map { case ((_, label), on) => new JCheckBoxMenuItem(label, on) }
    boxes.foreach { b =>
      // A proved theorem's features can't be changed here.
      b.setEnabled(!flags.head)
      // Each change sends the full set of features whose boxes are checked, not just the one
      // toggled.
      b.addActionListener(_ => send(SetTheoremFeaturesCommand(name, features.zip(boxes).collect { case ((f, _), bx) if bx.isSelected => f })))
      menu.add(b)
    }
    // With no selection the first cell is used; in an empty list the bounds are null and the menu
    // opens at the list's corner.
    val r = theoremList.getCellBounds(theoremList.getSelectedIndex max 0, theoremList.getSelectedIndex max 0)
    menu.show(theoremList, if (r == null) 0 else r.x + 20, if (r == null) 0 else r.y + r.height)
  }
  def windowKIV(): scala.Unit = frame.setTitle("Projects")
  def windowUnit(projectname: String, projectDevgraph: GraphListenable[Unitname]): scala.Unit = frame.setTitle("Unit of " + projectname)
  def windowStrategy(projectname: String): scala.Unit = frame.setTitle("Proof in " + projectname)
  def windowProject(projectname: String, projectDevgraph: GraphListenable[Unitname]): scala.Unit = {
    frame.setTitle("Project " + projectname)
    // After this, updateGraph recognises this project's graph by the unitsView listener.
    projectDevgraph.addListener(unitsView)
  }
  def windowSubproof(projectname: String): scala.Unit = frame.setTitle("Subproof in " + projectname)
  def close(): scala.Unit = ()
  def exit(): scala.Unit = { frame.dispose(); System.exit(0) }
  def updateGraph[T](gl: GraphListener[T], addNodes: List[Node[T]], removeNodes: List[T], renameOrUpdateNodes: Map[T, Node[T]],
                     addEdges: List[Edge[T]], removeEdges: List[Edge[T]]): scala.Unit =
    if (gl == unitsView) {
      // The casts follow from the listener check: only the project's unit graph is given
      // unitsView.
      val ns = addNodes.asInstanceOf[List[Node[Unitname]]] ++ renameOrUpdateNodes.values.asInstanceOf[Iterable[Node[Unitname]]]
      // Renamed or updated nodes are removed under their old keys and added again under their
      // nodes' ids.
      unitNodes = unitNodes -- removeNodes.asInstanceOf[List[Unitname]] -- renameOrUpdateNodes.keys.asInstanceOf[Iterable[Unitname]] ++
                  ns.map(n => n.id -> n)
      unitEdges = unitEdges -- removeEdges.asInstanceOf[List[Edge[Unitname]]] ++ addEdges.asInstanceOf[List[Edge[Unitname]]]
      units.clear()
      unitNodes.keys.toList.sortBy(_.name).foreach { u =>
        val status = unitNodes(u) match { case n: DevGraphNode => n.status.statename; case _ => "" }
        val used = unitEdges.filter(_.source == u).map(_.target.name).toList.sorted
        // A unit "A" with state "proved" that uses B and C shows as "A  proved  uses B, C". A node
        // that is not a DevGraphNode shows no state.
        units.addElement(u.name + "  " + status + (if (used.isEmpty) "" else used.mkString("  uses ", ", ", "")))
      }
    } else show("graph: added", addNodes.map(_.name).mkString(", "), "removed", removeNodes.mkString(", "))
  def hideNodesInGraph[T](gl: GraphListener[T], removeNodes: Set[Node[T]], file: Option[File]): scala.Unit =
    show("graph: hidden", removeNodes.map(_.name).mkString(", "))
  def viewAxiomDependencies(nodes: List[Node[String]], edges: List[Edge[String]], graph: GraphListenable[String]): scala.Unit = {
    show("axiom dependencies:", edges.map(e => e.source + " -> " + e.target).mkString(", ")); tabs.setSelectedIndex(0) }

  def beginProof(): scala.Unit = tabs.setSelectedIndex(2)
  /** the theorems shown of each unit: the backend sends the changes since it last sent the unit's base */
  private var bases = Map[Unitname, List[String]]()
  def beginThmbase(filename: String, unit: Unitname, deletelemmas: List[String], updlemmas: List[GUITheorem],
                   addlemmas: List[GUITheorem]): scala.Unit = {
    def entry(t: GUITheorem) = t.name + "  " + t.status + "  " + t.goal
    val changed = deletelemmas ++ updlemmas.map(_.name)
    // The name is matched with its two following spaces, so deleting lem1 leaves lem10. Entries of
    // updated lemmas are dropped and added again at the end, after the kept ones, followed by the
    // added lemmas.
    bases += unit -> (bases.getOrElse(unit, Nil).filterNot(e => changed.exists(n => e.startsWith(n + "  "))) ++
                      (updlemmas ++ addlemmas).map(entry))
    theorems.clear(); bases(unit).foreach(theorems.addElement)
    tabs.setSelectedIndex(1)
  }
  def beginUnitSummary(unit: Unitname, dir: String, status: String, statusdescr: String, used: List[Unitname],
                       users: List[Unitname], comment: String): scala.Unit = {
    show(unit.name, dir, status, statusdescr, "uses", used.map(_.name).mkString(", "), "used by", users.map(_.name).mkString(", "), comment)
    tabs.setSelectedIndex(0) }
  def buttonfield(buttons: List[String], label: String, editflag: Boolean): scala.Unit = selection(buttons, label, OKAnswer)
  def buttonlist(buttons: List[String], label: String, editflag: Boolean): scala.Unit = selection(buttons, label, OKAnswer)
  def choicefield(buttons: List[String], label: String, editflag: Boolean): scala.Unit = selection(buttons, label, OKAnswer)
  def choicelist(buttons: List[String], label: String, editflag: Boolean): scala.Unit = {
    // Several entries may be chosen; they are sent 1-based, like the single choices of selection.
    lastDialog = msg => send(AnswerCommand(selectSome(msg + label, buttons, Nil).fold[Answer](CancelAnswer)(is => OKAnswers(is.map(_ + 1)))))
    lastDialog("")
  }
  def optbutfield(buttons: List[String], label: String, editflag: Boolean): scala.Unit = selection(buttons, label, OptOKAnswer(_, false))
  def optbutlist(buttons: List[String], label: String, editflag: Boolean): scala.Unit = selection(buttons, label, OptOKAnswer(_, false))
  def currentSigEntries(sigEntries: List[SigEntry]): scala.Unit =
    show(sigEntries.map(e => List(e.name, e.kind, e.typ, e.comment).filter(_.nonEmpty).mkString("  ")).mkString("\n"))
  def currentSpecText(textOfSpec: String): scala.Unit = show(textOfSpec)
  /**
   * The error is shown above the last dialog's label, and the user answers again.
   */
  def inputError(errorMessage: String): scala.Unit = lastDialog(errorMessage + "\n")
  def inputHide(): scala.Unit = ()
  def inputOk(): scala.Unit = ()
  def inputSelect(editString: String): scala.Unit = show(editString)
  def inputWait(): scala.Unit = lastDialog("")
  /**
   * this.input is needed because the parameter named input hides the method of that name.
   */
  def readInput(input: String): scala.Unit = this.input(input, TextAnswer)
  def readOptinput(label: String): scala.Unit = input(label, OptTextAnswer(_, false))
}

/** The proof tree laid out by painttree: its nodes, lines and texts, the frame of the current node. */
class TreePanel extends JPanel {
  /**
   * null means no tree: paintComponent then draws only strings and mark.
   */
  var data: TreeData = null
  var mark: Option[(Int, Int, Int, Int)] = None
  var strings: List[(Int, Int, String)] = Nil

  override def paintComponent(g: Graphics): scala.Unit = {
    super.paintComponent(g)
    if (data != null) {
      g.setColor(Color.BLACK)
      data.linelist.foreach(l => g.drawLine(l.src_x, l.src_y, l.trg_x, l.trg_y))
      data.nodelist.foreach { n =>
        // Nodes of type 'c' are drawn as outlines, all others as filled ovals.
        if (n.typ == 'c') g.drawOval(n.x, n.y, n.w, n.h) else g.fillOval(n.x, n.y, n.w, n.h)
      }
      data.textlist.foreach(t => g.drawString(t.text, t.x, t.y))
      val r = data.rectangle
      // The layout's own rectangle and the mark from drawRectangle are both drawn as red frames;
      // the mark is drawn last.
      if (r != null) { g.setColor(Color.RED); g.drawRect(r.x, r.y, r.width, r.height) }
    }
    strings.foreach { case (x, y, s) => g.drawString(s, x, y) }
    mark.foreach { case (x, y, w, h) => g.setColor(Color.RED); g.drawRect(x, y, w, h) }
  }
}
