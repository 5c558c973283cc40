package kiv.util

/** A directed graph whose edges carry labels; two nodes may be joined by several edges. */
class MultiGraph[N, E](val nodes : Set[N], val edges : Set[(N, E, N)]) {

  /** A node that satisfies the test. */
  def getNode(test : N => Boolean) : Option[N] = nodes.find(test)

  /** The start nodes and all nodes reachable from them along the edges. */
  def reachableNodes(start : Set[N]) : Set[N] = {
    @scala.annotation.tailrec
    def reach(todo : List[N], seen : Set[N]) : Set[N] = todo match {
      case Nil => seen
      case n :: rest =>
        val succs = edges.collect { case (from, _, to) if from == n && !seen.contains(to) => to }
        reach(succs.toList ::: rest, seen ++ succs)
    }
    reach(start.toList, start)
  }
}
