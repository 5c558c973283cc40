/*
 * Expression node holding an expression, a type and a source position, flagged by
 * jpreinstanceexprp.
 */
package kiv.java

case class Jpreinstanceexpr(override val jexpr : Jexpression, override val jtype : Jtype, override val jcharposition : Int) extends Jexpression {
  override def jpreinstanceexprp = true
}
