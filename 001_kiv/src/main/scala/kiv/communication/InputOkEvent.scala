/*
 * Stateless singleton event whose apply calls inputOk on the given GUI interface.
 */
package kiv.communication

case object InputOkEvent extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.inputOk()
  }

}
