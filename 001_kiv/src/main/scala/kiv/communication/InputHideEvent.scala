/*
 * Stateless singleton event whose apply calls inputHide on the given GUI interface.
 */
package kiv.communication

case object InputHideEvent extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.inputHide()
  }

}
