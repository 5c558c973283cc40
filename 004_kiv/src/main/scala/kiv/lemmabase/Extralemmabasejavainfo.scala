/*
 * Extra lemma base entry holding a type string and a Long date value.
 */
package kiv.lemmabase

//Uses: Extralemmabase

case class Extralemmabasejavainfo(override val extralemmabasejavainfotype : String, override val extralemmabasejavainfodate : Long) extends Extralemmabase {
  override def extralemmabasejavainfop = true
}
