/*
 * Lemma type holding a string, exposed as javalemmatype; javalemmatypep returns true.
 */
package kiv.lemmabase

case class Javalemmatype(override val javalemmatype: String) extends Lemmatype {
  override def javalemmatypep: Boolean = true
}
