/*
 * Event holding a file name, a unit and lemma deletions, updates and additions; apply passes all
 * five, in order, to beginThmbase.
 */
package kiv.communication

import kiv.project.Unitname

case class BeginThmbaseEvent(filename : String, unit : Unitname, deletelemmas : List[String],
                             updlemmas : List[GUITheorem], addlemmas : List[GUITheorem]) extends Event {

  override def apply(GUI : GUIinterface) = {
    GUI.beginThmbase(filename, unit, deletelemmas, updlemmas, addlemmas)
  }

}
