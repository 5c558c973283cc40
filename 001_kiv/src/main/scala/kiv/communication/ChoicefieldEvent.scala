/*
 * Event whose apply hands its buttons, label and editflag to the GUI's choicefield.
 */
package kiv.communication

case class ChoicefieldEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.choicefield(buttons, label, editflag)
  }

}
