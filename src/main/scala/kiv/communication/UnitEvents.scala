/*
 * Events that tell the GUI about units, the theorem base and the development graph. Applying one
 * calls the matching GUIinterface method with its fields.
 */
package kiv.communication

import java.nio.file.Path

import kiv.project.Unitname

case class OpenUnitsEvent(units: List[Unitname]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.openUnits(units)
}

case class SwitchUnitEvent(unit: Unitname) extends Event {
  override def apply(GUI: GUIinterface) = GUI.switchUnit(unit)
}

case class EnableTheorembaseSavebuttonEvent(enable: Boolean) extends Event {
  override def apply(GUI: GUIinterface) = GUI.enableTheorembaseSavebutton(enable)
}

case class ExportDevgraphEvent(filename: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.exportDevgraph(filename)
}

/** The flags: provedstate, simp, forward, cut, elim. */
case class ShowTheoremPopupEvent(sequentsPath: Path, flags: List[Boolean]) extends Event {
  /**
   * The path and the flag list go to showOldTheoremPopup, not to a method named after the event.
   */
  override def apply(GUI: GUIinterface) = GUI.showOldTheoremPopup(sequentsPath, flags)
}

/**
 * One event carries a whole batch of changes for the listener gl; renameOrUpdateNodes maps a node
 * key to the node that replaces it.
 */
case class UpdateGraphEvent[T](gl: GraphListener[T], addNodes: List[Node[T]], removeNodes: List[T],
                               renameOrUpdateNodes: Map[T, Node[T]], addEdges: List[Edge[T]], removeEdges: List[Edge[T]]) extends Event {
  override def apply(GUI: GUIinterface) = GUI.updateGraph(gl, addNodes, removeNodes, renameOrUpdateNodes, addEdges, removeEdges)
}
