/*
 * Event holding a unit's directory, status, comment and its used and user units; apply passes
 * every field, in order, to beginUnitSummary.
 */
package kiv.communication

import kiv.project.Unitname

case class BeginUnitSummaryEvent(unit : Unitname, dir : String, status : String, statusdescr : String, used : List[Unitname], users : List[Unitname], comment : String) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.beginUnitSummary(unit, dir, status, statusdescr, used, users, comment)
  }

}
