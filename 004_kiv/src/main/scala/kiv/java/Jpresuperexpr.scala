/*
 * Carries only a character position and overrides the jpresuperexprp flag to return true.
 */
package kiv.java

case class Jpresuperexpr(override val jcharposition: Int) extends Jexpression
{override def jpresuperexprp = true}
