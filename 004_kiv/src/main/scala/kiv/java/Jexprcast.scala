/*
 * Case class holding two Jexpression operands plus a Jtype, whose jexprcastp check answers true.
 */
package kiv.java

case class Jexprcast(override val jexpr1 : Jexpression, override val jexpr2 : Jexpression, override val jtype : Jtype) extends Jexpression {
  override def jexprcastp : Boolean = true
}
