/*
 * Event holding an edit string; apply passes it to the GUI's inputSelect.
 */
package kiv.communication

case class InputSelectEvent(editString : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.inputSelect(editString)
  }

}
