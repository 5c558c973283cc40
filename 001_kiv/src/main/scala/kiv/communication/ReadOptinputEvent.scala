/*
 * Event holding a label; apply passes it to the GUI's readOptinput.
 */
package kiv.communication

case class ReadOptinputEvent(label : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.readOptinput(label)
  }

}
