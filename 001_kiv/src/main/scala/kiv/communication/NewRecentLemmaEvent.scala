/*
 * Event holding lemname, specname and instname; apply passes all three, in order, to
 * newRecentLemma.
 */
package kiv.communication

case class NewRecentLemmaEvent(lemname : String, specname : String, instname : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.newRecentLemma(lemname, specname, instname)
  }

}
