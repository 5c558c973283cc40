/*
 * Singleton lemma type whose staticcheckedjavaaxiomtypep override returns true.
 */
package kiv.lemmabase

case object Staticcheckedjavaaxiomtype extends Lemmatype {
  def Staticcheckedjavaaxiomtype: this.type = this
  override def staticcheckedjavaaxiomtypep: Boolean = true
}
