/*
 * Expression node holding a type, an expression list, a dimension count and a result type, with
 * jnewarrayexprp answering true.
 */
package kiv.java

case class Jnewarrayexpr(override val jclasstype: Jtype, override val jexprs: List[Jexpression], override val jdims: Int, override val jtype:Jtype) extends Jexpression {
  override def jnewarrayexprp = true
}
