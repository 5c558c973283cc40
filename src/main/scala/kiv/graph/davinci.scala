package kiv.graph

import kiv.basic.Usererror
import kiv.printer.prettyprint

/** The shape of a node in a daVinci graph. */
sealed abstract class Nodeform
case object Boxform extends Nodeform
case object Ellipseform extends Nodeform
case object Rhombusform extends Nodeform
case object Circleform extends Nodeform

sealed abstract class Color
case object Black extends Color
case object White extends Color
case object Gray extends Color
case object Red extends Color
case object Green extends Color
case object Blue extends Color
case object Yellow extends Color
case object Magenta extends Color
case object Violet extends Color

/** The line pattern of an edge. */
sealed abstract class Pattern
case object Solid extends Pattern
case object Dotted extends Pattern
case object Dashed extends Pattern

/** An edge of a daVinci graph to the node with the label davinciegehead. */
case class Davinciedge(davinciegehead: String, color: Color, pattern: Pattern)

/** A node of a daVinci graph: its key label, the text shown and its edges. */
case class Davincinode(label: String, text: String, color: Color, form: Nodeform, edges: List[Davinciedge])

object davinci {

  /** The number of edges of a graph given as nodes with their successors. */
  def edges[A, B](graph: List[(A, List[B])]): Int = graph.map(_._2.length).sum

  /** The string with the characters daVinci reads specially (quotes and backslashes) escaped. */
  def davinci_string(str: String): String = str.flatMap {
    case '"' => "\\\""
    case '\\' => "\\\\"
    case '\n' => "\\n"
    case c => c.toString
  }

  private def legal_string(str: String): Boolean =
    !str.isEmpty && !str.exists(c => c.isControl) && !str.replace("\\\\", "").replace("\\\"", "").contains('"')

  /** Fails on an empty label or text, or one with an unescaped quote or a control character. */
  def check_strings_davincigraph(graph: List[Davincinode]): List[Davincinode] = {
    val strs = graph.flatMap(node => node.label :: node.text :: node.edges.map(_.davinciegehead))
    strs.find(!legal_string(_)) match {
      case Some(str) => throw new Usererror(List(prettyprint.lformat("Illegal string ~S in the graph.", str)))
      case None => graph
    }
  }

  /** Adds a node without edges for every edge target that no node has as label. */
  def add_missing_labels_davinci(graph: List[Davincinode]): List[Davincinode] = {
    val labels = graph.map(_.label).toSet
    val missing = graph.flatMap(_.edges.map(_.davinciegehead)).distinct.filterNot(labels)
    graph ++ missing.map(label => Davincinode(label, label, White, Boxform, Nil))
  }

  /** Fails if two nodes have the same label or an edge leads to no node. */
  def check_davincigraph(graph: List[Davincinode]): List[Davincinode] = {
    val labels = graph.map(_.label)
    val doubles = labels.diff(labels.distinct).distinct
    val dangling = graph.flatMap(_.edges.map(_.davinciegehead)).distinct.filterNot(labels.toSet)
    if (doubles.nonEmpty)
      throw new Usererror(List(prettyprint.lformat("The graph has several nodes labelled ~{~A~^, ~}.", doubles)))
    if (dangling.nonEmpty)
      throw new Usererror(List(prettyprint.lformat("The graph has edges to the missing nodes ~{~A~^, ~}.", dangling)))
    graph
  }
}
