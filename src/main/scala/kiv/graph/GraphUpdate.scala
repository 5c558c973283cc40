package kiv.graph

import kiv.communication.{Edge, GraphListenable, GraphListener, Node, UpdateGraphEvent}
import kiv.gui.dialogFactory

import scala.collection.mutable

/**
 * A graph that GUI views follow: each change of the graph is sent to every view as the nodes and
 * edges added, removed or changed. The window registers its views from its own thread.
 */
class GraphUpdate[T] extends GraphListenable[T] {

  protected val nodes: mutable.Set[Node[T]] = mutable.Set()
  protected val edges: mutable.Set[Edge[T]] = mutable.Set()
  private val listeners = mutable.ListBuffer[GraphListener[T]]()

  def getListeners: List[GraphListener[T]] = listeners.toList

  /** A new view is registered (once) and gets the whole current graph. */
  def addListener(listener: GraphListener[T]): Unit = synchronized {
    if (!listeners.contains(listener)) listeners += listener
    send(listener, nodes.toList, Nil, Map(), edges.toList, Nil)
  }

  /** Replaces the graph by the given one; the views get the difference. */
  def update(newNodes: Set[_ <: Node[T]], newEdges: Set[_ <: Edge[T]]): Unit = synchronized {
    val oldById = nodes.map(n => n.id -> n).toMap
    val newById = newNodes.map(n => n.id -> (n: Node[T])).toMap
    val addNodes = newNodes.filterNot(n => oldById.contains(n.id)).toList
    val removeNodes = oldById.keys.filterNot(newById.contains).toList
    val changedNodes = newById.filter { case (id, n) => oldById.get(id).exists(_ != n) }
    val addEdges = newEdges.filterNot(e => edges.contains(e)).toList
    val removeEdges = edges.filterNot(e => newEdges.asInstanceOf[Set[Edge[T]]].contains(e)).toList
    nodes.clear(); nodes ++= newNodes
    edges.clear(); edges ++= newEdges
    listeners foreach (send(_, addNodes, removeNodes, changedNodes, addEdges, removeEdges))
  }

  private def send(listener: GraphListener[T], addNodes: List[Node[T]], removeNodes: List[T],
                   changedNodes: Map[T, Node[T]], addEdges: List[Edge[T]], removeEdges: List[Edge[T]]): Unit =
    dialogFactory.getInstance.jkiv_send_scala(UpdateGraphEvent(listener, addNodes, removeNodes, changedNodes, addEdges, removeEdges))
}
