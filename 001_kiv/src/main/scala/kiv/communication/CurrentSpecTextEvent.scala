/*
 * Event holding a specification text; apply passes it to the GUI's currentSpecText.
 */
package kiv.communication

case class CurrentSpecTextEvent(textOfSpec : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.currentSpecText(textOfSpec)
  }
}
