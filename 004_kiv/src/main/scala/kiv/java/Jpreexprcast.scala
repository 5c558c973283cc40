/*
 * Expression node of two subexpressions whose jpreexprcastp test answers true.
 */
package kiv.java

case class Jpreexprcast(override val jexpr1: Jexpression, override val jexpr2: Jexpression, override val jcharposition: Int) extends Jexpression {override def jpreexprcastp = true}
