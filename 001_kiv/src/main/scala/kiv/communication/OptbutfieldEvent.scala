/*
 * Event whose apply hands its buttons, label and editflag to the GUI's optbutfield.
 */
package kiv.communication

case class OptbutfieldEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.optbutfield(buttons, label, editflag)
  }

}
