package kiv.util

/** Directed graphs as lists of (node, successors), in the order the nodes were added. */
object graphfct {

  val graph_empty : List[(String, List[String])] = Nil

  /** Adds the node without successors unless it is there. */
  def graph_add_node[A](graph : List[(A, List[A])], node : A) : List[(A, List[A])] =
    if (graph.exists(_._1 == node)) graph else graph :+ ((node, Nil))

  def graph_add_nodes[A](graph : List[(A, List[A])], nodes : List[A]) : List[(A, List[A])] =
    nodes.foldLeft(graph)(graph_add_node(_, _))

  /** Adds the edge from the first node to the second (and the first node if it is missing). */
  def graph_add_vert[A](graph : List[(A, List[A])], edge : (A, A)) : List[(A, List[A])] =
    graph_add_node(graph, edge._1).map(p =>
      if (p._1 == edge._1 && !p._2.contains(edge._2)) (p._1, p._2 :+ edge._2) else p)

  /** Adds the edges from the node to each of the nodes. */
  def graph_add_verts[A](graph : List[(A, List[A])], edges : (A, List[A])) : List[(A, List[A])] =
    edges._2.foldLeft(graph)((g, n) => graph_add_vert(g, (edges._1, n)))

  /**
   * Searches the nodes and everything reachable from them for a cycle through path (the nodes on
   * the way, the last one first). Gives (the cycle, false) for the first cycle found, or (the
   * nodes known to be on no cycle, true) if there is none. done holds nodes already searched.
   */
  def graph_detect_cycle_h[A](path : List[A], nodes : List[A], graph : List[(A, List[A])],
                              done : List[A]) : (List[A], Boolean) = nodes match {
    case Nil => (done, true)
    case n :: rest =>
      if (path.contains(n)) (n :: path.takeWhile(_ != n).reverse, false)
      else if (done.contains(n)) graph_detect_cycle_h(path, rest, graph, done)
      else {
        val succs = graph.find(_._1 == n).map(_._2).getOrElse(Nil)
        val (res, nocycle) = graph_detect_cycle_h(n :: path, succs, graph, done)
        if (!nocycle) (res, false) else graph_detect_cycle_h(path, rest, graph, n :: res)
      }
  }
}
