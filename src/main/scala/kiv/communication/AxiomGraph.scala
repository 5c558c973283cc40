package kiv.communication

/** An axiom of the axiom graph, identified and shown by its name. */
case class AxiomGraphNode(id: String) extends Node[String] {
  def name: String = id
}

/** An axiom used by another, between their names. */
case class AxiomGraphEdge(source: String, target: String) extends Edge[String]
