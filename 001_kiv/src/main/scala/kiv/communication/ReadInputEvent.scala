/*
 * Event holding an input string; apply passes it to the GUI's readInput.
 */
package kiv.communication

case class ReadInputEvent(input : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.readInput(input)
  }

}
