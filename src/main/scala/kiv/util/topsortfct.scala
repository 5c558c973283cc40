package kiv.util

/** Topological sorting of graphs given as lists of (node, successors). */
object topsortfct {

  /**
   * The nodes, each before its successors, and the nodes left over because they lie on a cycle
   * (the sort stops there). Successors that are not nodes of the graph are ignored.
   */
  def topsort_list_abort[A](graph : List[(A, List[A])]) : (List[A], List[A]) = {
    val nodes = graph.map(_._1)
    def sort(todo : List[(A, List[A])], done : List[A]) : (List[A], List[A]) = {
      val (ready, waiting) = todo.partition(_._2.forall(s => done.contains(s) || !nodes.contains(s)))
      if (ready.isEmpty) (done, waiting.map(_._1))
      else sort(waiting, ready.map(_._1).reverse ::: done)
    }
    sort(graph, Nil)
  }
}
