/*
 * Stateless singleton event whose apply calls beginProof on the given GUI interface.
 */
package kiv.communication

case object BeginProofEvent extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.beginProof()
  }

}
