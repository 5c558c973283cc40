/*
 * Lemma goal carrying Java type declarations; prep passes container, position and this goal on to
 * the Prepenv, and javagoalp answers true.
 */
package kiv.lemmabase

import kiv.java.Jktypedeclarations
import kiv.printer.Prepenv
import kiv.printer.Prepobj

//Uses: Jktypedeclarations, Lemmagoal, Prepenv, Prepobj

case class Javagoal(override val goaltds : Jktypedeclarations) extends Lemmagoal {

  override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_javagoal(container, pos, this)

  override def javagoalp = true
}
