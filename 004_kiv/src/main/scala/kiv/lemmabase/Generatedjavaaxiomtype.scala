/*
 * Singleton lemma type whose only override makes generatedjavaaxiomtypep return true.
 */
package kiv.lemmabase

case object Generatedjavaaxiomtype extends Lemmatype {
  def Generatedjavaaxiomtype: this.type = this
  override def generatedjavaaxiomtypep: Boolean = true
}
