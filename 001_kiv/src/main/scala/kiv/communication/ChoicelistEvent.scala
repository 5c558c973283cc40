/*
 * Event whose apply hands its buttons, label and editflag to the GUI's choicelist.
 */
package kiv.communication

case class ChoicelistEvent(buttons : List[String], label : String, editflag : Boolean) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.choicelist(buttons, label, editflag)
  }

}
