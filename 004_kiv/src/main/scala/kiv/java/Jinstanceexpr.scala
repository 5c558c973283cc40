/*
 * Case class holding one Jexpression and two Jtype fields, whose jinstanceexprp check answers
 * true.
 */
package kiv.java

case class Jinstanceexpr(override val jexpr : Jexpression, override val jclasstype : Jtype, override val jtype : Jtype) extends Jexpression {
  override def jinstanceexprp : Boolean = true
}
