/*
 * Stateless singleton event whose apply calls inputWait on the given GUI interface.
 */
package kiv.communication

case object InputWaitEvent extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.inputWait()
  }

}
