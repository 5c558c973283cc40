/*
 * Event holding lemma names; apply passes the whole list to the GUI's loadHotLemmas.
 */
package kiv.communication

case class LoadHotLemmasEvent(lemmaNames : List[String]) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.loadHotLemmas(lemmaNames)
  }

}
