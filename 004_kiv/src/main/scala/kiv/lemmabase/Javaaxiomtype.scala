/*
 * Singleton lemma type whose only override makes javaaxiomtypep return true.
 */
package kiv.lemmabase

case object Javaaxiomtype extends Lemmatype {
  def Javaaxiomtype: this.type = this
  override def javaaxiomtypep: Boolean = true
}
