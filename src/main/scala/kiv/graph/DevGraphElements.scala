package kiv.graph

import kiv.communication.{Edge, Node}
import kiv.project.{Unitname, Unitstatus}

/** A unit of the development graph as the GUI shows it. */
case class DevGraphNode(id: Unitname, status: Unitstatus, libp: Boolean) extends Node[Unitname] {
  def name: String = id.theuname
}

/** A unit using another; parameterEdge for the parameter of an instantiation and the edges of a module. */
case class DevGraphEdge(source: Unitname, target: Unitname, parameterEdge: Boolean) extends Edge[Unitname]
