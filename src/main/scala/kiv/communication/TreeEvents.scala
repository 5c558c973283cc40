/*
 * Events that the GUI runs on its GUIinterface. Each forwards its fields, in order, to the
 * GUIinterface method of the same name, with the tree window's treeId first.
 */
package kiv.communication

case class TreeHideEvent(treeId: Int) extends Event {
  override def apply(GUI: GUIinterface) = GUI.treeHide(treeId)
}

case class TreeOpenEvent(treeId: Int) extends Event {
  override def apply(GUI: GUIinterface) = GUI.treeOpen(treeId)
}

case class TreeCloseEvent(treeId: Int) extends Event {
  override def apply(GUI: GUIinterface) = GUI.treeClose(treeId)
}

/**
 * All eleven flags are Boolean and passed by position, so two swapped arguments still compile;
 * keep their order equal to treeNodeInfo's parameters.
 */
case class TreeNodeInfoEvent(treeId: Int, prune: Boolean, swtch: Boolean, replay: Boolean, histo: Boolean,
                             ginfo: Boolean, valid: Boolean, collapsed: Boolean, collapseable: Boolean,
                             hasComment: Boolean, isEditableComment: Boolean) extends Event {
  override def apply(GUI: GUIinterface) =
    GUI.treeNodeInfo(treeId, prune, swtch, replay, histo, ginfo, valid, collapsed, collapseable, hasComment, isEditableComment)
}

/**
 * The event holds the TreeData object itself, so the GUI sees its node, line and text buffers as
 * they are when it applies the event.
 */
case class ProofTreeEvent(treeData: TreeData) extends Event {
  override def apply(GUI: GUIinterface) = GUI.proofTree(treeData)
}

case class FocusTreeEvent(treeId: Int, curX: Int, curY: Int) extends Event {
  override def apply(GUI: GUIinterface) = GUI.focusTree(treeId, curX, curY)
}

case class RenameTreeEvent(treeId: Int, newTitle: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.renameTree(treeId, newTitle)
}

case class DrawStringEvent(treeId: Int, x: Int, y: Int, textColor: String, str: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.drawString(treeId, x, y, textColor, str)
}

case class ExportTreeEvent(treeId: Int, filename: String) extends Event {
  override def apply(GUI: GUIinterface) = GUI.exportTree(treeId, filename)
}
