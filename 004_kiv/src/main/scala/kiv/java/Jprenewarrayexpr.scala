/*
 * Expression node carrying a type, an expression list and array dimensions; jprenewarrayexprp
 * returns true.
 */
package kiv.java

case class Jprenewarrayexpr(override val jtype: Jtype, override val jexprs: List[Jexpression], override val jarraydims: List[Jarraydim], override val jcharposition: Int) extends Jexpression {
  override def jprenewarrayexprp = true
}
