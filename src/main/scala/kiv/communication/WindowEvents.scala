/*
 * Events that switch the GUI to one of its main windows, each calling the matching GUIinterface
 * window method.
 */
package kiv.communication

import kiv.project.Unitname

/**
 * A case object, since it carries no data; the project and unit windows also get the project's
 * development graph.
 */
case object WindowKIVEvent extends Event {
  override def apply(GUI: GUIinterface) = GUI.windowKIV()
}

case class WindowProjectEvent(projectname: String, projectDevgraph: GraphListenable[Unitname]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.windowProject(projectname, projectDevgraph)
}

case class WindowUnitEvent(projectname: String, projectDevgraph: GraphListenable[Unitname]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.windowUnit(projectname, projectDevgraph)
}

case class WindowStrategyEvent(projectname: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.windowStrategy(projectname)
}

case class WindowSubproofEvent(projectname: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.windowSubproof(projectname)
}
