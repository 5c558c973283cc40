/*
 * Pairs an inner expression with a character position and overrides jpreexprsuperexprp to return
 * true.
 */
package kiv.java

case class Jpreexprsuperexpr(override val jexpr: Jexpression, override val jcharposition: Int) extends Jexpression
{override def jpreexprsuperexprp = true}
