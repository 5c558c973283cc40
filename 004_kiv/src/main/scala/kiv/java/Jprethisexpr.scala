/*
 * Carries only a character position and overrides the jprethisexprp flag to return true.
 */
package kiv.java

case class Jprethisexpr(override val jcharposition: Int) extends Jexpression
{override def jprethisexprp = true}
