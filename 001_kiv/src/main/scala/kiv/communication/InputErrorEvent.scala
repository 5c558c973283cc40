/*
 * Event holding an error message; apply passes it to the GUI's inputError.
 */
package kiv.communication

case class InputErrorEvent(errorMessage : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.inputError(errorMessage)
  }

}
