/*
 * Lemma goal wrapping an Ecore metamodel package, flagged by ecoremetamodelgoalp and printed
 * through prep_ecoremetamodelgoal.
 */
package kiv.lemmabase

import kiv.qvt._
import kiv.printer.{Prepenv, Prepobj}

case class Ecoremetamodelgoal(override val goalmetamodel : Epackage) extends Lemmagoal {
  override def ecoremetamodelgoalp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_ecoremetamodelgoal(container, pos,this)
}
