/*
 * Expression node holding two subexpressions and a type, with jarrayaccessp overridden to answer
 * true.
 */
package kiv.java

case class Jarrayaccess(override val jexpr1: Jexpression, override val jexpr2: Jexpression, override val jtype: Jtype) extends Jexpression {
  override def jarrayaccessp = true
}
