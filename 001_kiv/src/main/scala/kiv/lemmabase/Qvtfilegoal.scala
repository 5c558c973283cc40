/*
 * Lemma goal wrapping a Qvtfile, flagged by qvtfilegoalp and printed through
 * Prepenv.prep_qvtfilegoal.
 */
package kiv.lemmabase

import kiv.printer.{Prepenv, Prepobj}
import kiv.qvt._

case class Qvtfilegoal(override val goalqvt : Qvtfile) extends Lemmagoal {
  override def qvtfilegoalp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_qvtfilegoal(container , pos,this)

}
