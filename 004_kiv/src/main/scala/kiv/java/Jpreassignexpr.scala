/*
 * Expression node pairing two subexpressions with an assignment operator and position.
 */
package kiv.java

case class Jpreassignexpr(override val jexpr1: Jexpression, override val jasgop: Jassignop, override val jexpr2: Jexpression, override val jcharposition: Int)
  extends Jexpression {
  override def jpreassignexprp = true
}
