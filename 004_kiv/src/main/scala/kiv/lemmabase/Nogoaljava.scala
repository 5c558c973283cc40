/*
 * Singleton lemma goal with no content, recognised through nogoaljavap returning true.
 */
package kiv.lemmabase

//Uses: Lemmagoal

case object Nogoaljava extends Lemmagoal {

  def Nogoaljava : kiv.lemmabase.Nogoaljava.type = this

  override def nogoaljavap = true
}
