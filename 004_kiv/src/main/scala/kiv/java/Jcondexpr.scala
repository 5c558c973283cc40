/*
 * Case class holding three Jexpression operands plus a Jtype, whose jcondexprp check answers true.
 */
package kiv.java

case class Jcondexpr(override val jexpr1 : Jexpression, override val jexpr2 : Jexpression, override val jexpr3 : Jexpression, override val jtype : Jtype) extends Jexpression {
  override def jcondexprp : Boolean = true
}
