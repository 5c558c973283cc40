/*
 * Accepts an axiom graph as one pair of node and edge sets and splits it for the string-keyed
 * GraphUpdate.
 */
package kiv.graph

import kiv.communication.{AxiomGraphEdge, AxiomGraphNode}
import kiv.graph.AxiomGraphUpdate.AxiomGraph

class AxiomGraphUpdate extends GraphUpdate[String] {

  def update(graph: AxiomGraph): Unit = {
    val (nodes, edges) = graph
    super.update(nodes, edges)
  }

}

object AxiomGraphUpdate {

  type AxiomGraph = (Set[AxiomGraphNode], Set[AxiomGraphEdge])

}
