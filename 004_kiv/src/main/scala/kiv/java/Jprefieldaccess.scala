/*
 * Expression node holding a subexpression, a string and a position; jprefieldaccessp returns true.
 */
package kiv.java

case class Jprefieldaccess(override val jexpr: Jexpression, override val jstring: String, override val jcharposition: Int) extends Jexpression {
  override def jprefieldaccessp = true
}
