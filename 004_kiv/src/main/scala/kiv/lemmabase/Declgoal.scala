/*
 * Lemma goal holding one procedure declaration; prep hands itself to the Prepenv's declgoal
 * printer, and declgoalp answers true.
 */
package kiv.lemmabase

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.prog.Procdecl

//Uses: Lemmagoal, Prepenv, Prepobj, Procdecl

case class Declgoal(override val goaldecl : Procdecl) extends Lemmagoal {

  override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_declgoal(container, pos, this)

  override def declgoalp = true
}
