package kiv.gui

import kiv.communication._
import kiv.printer.prettyprint._

import scala.reflect.ClassTag

object jkivdialog extends jkivDialogInterface {

  /**
   * Send an event via the event queue
   * @param ev event to be send
   */
  def jkiv_send_scala(ev : Event) : Unit =
    TheEventQueue.offer(ev)

  def jkiv_wait_for_command[T <: WaitableCommand]()(implicit t: ClassTag[T]) : T =
    TheCommandQueue.wait[T]

  // retries until a command is received without interruption
  def jkiv_read_command() : Command =
    try {
      TheCommandQueue.recv()
    } catch {
      case _: InterruptedException => jkiv_read_command();
    }

  import java.util.List

  // Text lines describing graph nodes and edges.
  def ppnode(node: NodeData): String =
    // One newline-terminated record per node, so concatenated records give one line each; the
    // third field is always empty.
    lformat("~A~A ~A ~A ~A ~A ~A ~A \"~A\"~%",
            node.typ,node.nodeno, "", node.x, node.y,
            node.w, node.h, node.color, node.comment);

  def ppnodes(ar: List[NodeData]): String = {
    val len = ar.size;
    var res = ""
    for (i <- 0 until len) {
      res = res +ppnode(ar.get(i));
    }
    res
  }

  def ppline(line: LineData): String =
    // "L" marks an edge with an arrow, "l" one without; the final quoted field is always empty.
    lformat("~A~A ~A ~A ~A ~A ~A ~A \"~A\"~%",
            (if (line.arrowp) "L" else "l"),line.src_no, line.trg_no,
            line.src_x, line.src_y, line.trg_x, line.trg_y, line.color, "");

  def pplines(ar: List[LineData]): String = {
    val len = ar.size;
    var res = ""
    for (i <- 0 until len) {
      res = res +ppline(ar.get(i));
    }
    res
  }
}
