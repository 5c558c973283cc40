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

object MultiGraph {
  /** A unit of the development graph as a node. */
  case class DevunitNode(unit : kiv.project.Devunit)

  /** The units of the development graph, with an edge from each unit to each specification it uses
      (for a module, its import and export specification). */
  def fromDevgraph(dvg : kiv.project.Devgraphordummy) : MultiGraph[DevunitNode, Unit] = {
    import kiv.project.{Devmod, Devspec, Specname}
    val nodes = dvg.devunits.map(DevunitNode(_))
    val byname = nodes.map(n => (n.unit.unitname, n)).toMap
    val edges = for {
      n <- nodes
      used <- n.unit match {
        case s : Devspec => s.specusing
        case m : Devmod => List(m.modimport, m.modexport)
        case _ => Nil
      }
      target <- byname.get(Specname(used))
    } yield (n, (), target)
    new MultiGraph(nodes.toSet, edges.toSet)
  }
}
