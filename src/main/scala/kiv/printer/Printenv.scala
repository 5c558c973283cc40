package kiv.printer

import kiv.communication.{ContextNode, Marking}

/**
 * The strings of a prepobj (opening string, separators, closing string, or one string per gap
 * around the parts), whether it has parts between its strings, and the number of its printmode.
 */
case class Printinfo(printstrings : List[String], compound : Boolean, printmode : Int)

/**
 * An object prepared for printing: its printinfo, the prepobjs of its parts, its width on one line,
 * and its path: the steps (product field or list element numbers) from the object of the
 * enclosing prepobj to its own object.
 */
case class Prepobj(printinfo : Printinfo, prepobjs : List[Prepobj], len : Int, path : List[Int])

/**
 * The context of a printed text: the tree of the printed objects with their start and end offsets
 * and their paths from the printed object. Recorded only if record is set.
 */
class PPContext(record : Boolean) {
  var lineindex = 0
  private var open : List[(List[Int], Int, List[ContextNode])] = Nil
  private var top : ContextNode = null

  def beginnode(path : List[Int], start : Int) : Unit =
    if (record) open = ((if (open.isEmpty) Nil else open.head._1) ::: path, start, Nil) :: open

  def endnode(end : Int) : Unit =
    if (record) {
      val (path, start, children) = open.head
      val node = ContextNode(path, start, end, children.reverse)
      open = open.tail
      if (open.isEmpty) top = node else open = open.head.copy(_3 = node :: open.head._3) :: open.tail
    }

  /** The tree of the printed objects; if printing was cut off, the open objects end with their last part. */
  def ctxttree : ContextNode =
    if (top != null || open.isEmpty) top
    else open.foldLeft(null : ContextNode) { case (inner, (path, start, children)) =>
      val cs = (if (inner == null) children else inner :: children).reverse
      ContextNode(path, start, if (cs.isEmpty) start else cs.last.end, cs)
    }
}

object PPContext {
  /** The marking of the outermost object printed at path in the tree; null if there is none. */
  def ctree_select_markings(ctree : ContextNode, path : List[Int]) : Marking =
    if (ctree == null) null
    else if (ctree.path == path) Marking(ctree.start, ctree.end)
    else ctree.children.iterator.map(ctree_select_markings(_, path)).find(_ != null).orNull
}

/**
 * The state of printing prepobjs into out: the column pos, the stack of tab columns and the lines
 * printed. Printing stops (Printenv.Truncated) after maxlines lines if maxlines > 0.
 */
class Printenv(val linelength : Int, indent0 : Int, maxlines : Int, ctxtp : Boolean) {
  val out = new StringBuilder
  val ctxt = new PPContext(ctxtp)
  var pos = indent0
  private var tabs = List(indent0)
  private var lines = 1
  ctxt.lineindex = -indent0

  def print(str : String, len : Int) : Unit = { out ++= str; pos += len }
  def print_string(strs : List[String], i : Int) : Unit =
    if (i <= strs.length) print(strs(i - 1), strs(i - 1).length)
  def print_trimmed_string(strs : List[String], i : Int) : Unit =
    if (i <= strs.length) { val s = strs(i - 1).dropWhile(_ == ' '); print(s, s.length) }
  def indent(n : Int) : Unit = print(" " * n, n)

  def set_tab : Unit = tabs = pos :: tabs
  def unset_tab : Unit = tabs = tabs.tail
  private def newline(col : Int) : Unit = {
    while (out.nonEmpty && out.last == ' ') out.setLength(out.length - 1)
    lines += 1
    if (maxlines > 0 && lines > maxlines) { out ++= "\n..."; throw Printenv.Truncated }
    out += '\n'; ctxt.lineindex = out.length; pos = 0; indent(col)
  }
  // A new line at the top tab, at the tab below it.
  def return_tab : Unit = newline(tabs.head)
  def return_prevtab : Unit = newline(tabs.tail.head)
  // To the top tab: on this line if it is still ahead, else on a new line.
  def goto_tab : Unit = if (pos > tabs.head) newline(tabs.head) else indent(tabs.head - pos)

  def fit_line(p : Prepobj) : Boolean = pos + p.len <= linelength
  def fit_line_plus(p : Prepobj, n : Int) : Boolean = pos + p.len + n <= linelength

  def pp_prepobj(p : Prepobj) : Unit = {
    ctxt.beginnode(p.path, ctxt.lineindex + pos)
    printmodes.print_modes(p.printinfo.printmode)(p, this)
    ctxt.endnode(ctxt.lineindex + pos)
  }
}

object Printenv {
  object Truncated extends Exception
}
