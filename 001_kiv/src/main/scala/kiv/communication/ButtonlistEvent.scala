/*
 * Event whose apply hands its buttons, label and editflag to the GUI's buttonlist.
 */
package kiv.communication

case class ButtonlistEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.buttonlist(buttons, label, editflag)
  }

}
