/*
 * Event holding signature entries; apply passes the whole list to currentSigEntries.
 */
package kiv.communication

case class CurrentSigEntriesEvent(sigEntries : List[SigEntry]) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.currentSigEntries(sigEntries)
  }

}
