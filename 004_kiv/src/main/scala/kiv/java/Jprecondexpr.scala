/*
 * Expression node with three subexpressions and a source character position, flagged by
 * jprecondexprp.
 */
package kiv.java

case class Jprecondexpr(override val jexpr1 : Jexpression, override val jexpr2 : Jexpression, override val jexpr3 : Jexpression, override val jcharposition : Int) extends Jexpression {
  override def jprecondexprp = true
}
