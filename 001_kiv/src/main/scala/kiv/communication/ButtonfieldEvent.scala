/*
 * Event whose apply hands its buttons, label and editflag to the GUI's buttonfield.
 */
package kiv.communication

case class ButtonfieldEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.buttonfield(buttons, label, editflag)
  }

}
