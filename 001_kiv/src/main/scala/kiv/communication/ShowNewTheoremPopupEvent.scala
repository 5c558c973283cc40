package kiv.communication

import java.nio.file.Path

/**
  * Communicates to the GUI that a popup for new theorems should be shown.
  * @param sequentsPath Location of the file with the sequents
  * @param flags Boolean flags passed on to the GUI
  */
case class ShowNewTheoremPopupEvent(sequentsPath : Path, flags : List[Boolean]) extends Event {

  /**
   * This event never reads the file; only the path and flags are forwarded.
   */
  override def apply(GUI : GUIinterface) = {
    GUI.showNewTheoremPopup(sequentsPath, flags)
  }

}
