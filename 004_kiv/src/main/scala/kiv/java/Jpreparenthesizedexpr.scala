/*
 * Pairs an inner expression with a character position and overrides jpreparenthesizedexprp to
 * return true.
 */
package kiv.java

case class Jpreparenthesizedexpr(override val jexpr: Jexpression, override val jcharposition: Int) extends Jexpression
{override def jpreparenthesizedexprp = true}
