package kiv.communication

import scala.collection.mutable.ListBuffer

import kiv.gui.PTTreeinfo

/**
 * A proof tree laid out for the GUI: nodes, lines and texts at their positions in a picture of
 * width x height, the current premise at (curx, cury), and whether it starts a new picture
 * (TreeDataBegin) or updates a range of goals of the shown one (TreeDataUpdate).
 */
class TreeData(val current: Boolean, val closed: Boolean, val id: Int, val width: Int, val height: Int,
               val maxy: Int, val curx: Int, val cury: Int, val linewidth: Int, val title: String,
               val tinfo: PTTreeinfo, val kind: TreeDataKind) {
  val nodelist = new ListBuffer[NodeData]
  val linelist = new ListBuffer[LineData]
  val textlist = new ListBuffer[TextData]
  /** the frame around the current node, or null */
  var rectangle: RectangleData = null
  /** the GUI shows the tree and waits */
  var dowait = false
  var focus_x = 0
  var focus_y = 0

  def addTextAboveNode(nodeno: Int, x: Int, y: Int, text: String): Unit = textlist += TextData(nodeno, x, y, text, true)

  def addTextNextToNode(nodeno: Int, x: Int, y: Int, text: String): Unit = textlist += TextData(nodeno, x, y, text, false)
}

sealed abstract class TreeDataKind

/** a new picture; its colors, and whether its window stays closed */
case class TreeDataBegin(dont_open_window: Boolean, colors: List[String]) extends TreeDataKind

/** the goals first to last changed, and the change of the number of goals */
case class TreeDataUpdate(first_changed: Int, last_changed: Int, goal_difference: Int) extends TreeDataKind

/** typ: 'C' closed, 'c' open premise, 'Q'/'q' collapsed, else the gate or event of a fault tree */
case class NodeData(nodeno: Int, seqno: Int, x: Int, y: Int, w: Int, h: Int, color: Int, comment: String, typ: Char)

/** arrowp: a line with an arrow (a lemma used in the proof) */
case class LineData(src_no: Int, trg_no: Int, arrowp: Boolean, src_x: Int, src_y: Int, trg_x: Int, trg_y: Int, color: Int)

case class RectangleData(id: Int, x: Int, y: Int, width: Int, height: Int)

/** above: the text goes above the node, else next to it */
case class TextData(nodeno: Int, x: Int, y: Int, text: String, above: Boolean)
