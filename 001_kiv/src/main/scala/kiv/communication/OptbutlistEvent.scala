/*
 * Event whose apply hands its buttons, label and editflag to the GUI's optbutlist.
 */
package kiv.communication

case class OptbutlistEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.optbutlist(buttons, label, editflag)
  }

}
