package kiv.util

/** The kind of formula (by its top constructor) under which rules are registered and found. */
case class Hashval(kind : String)

object Hashval {
  val hashval_box = Hashval("box")
  val hashval_dia = Hashval("dia")
  val hashval_sdia = Hashval("sdia")
}
