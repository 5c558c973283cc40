/*
 * Jexpression node joining two subexpressions by a Jbinaryop at a character position, for which
 * jprebinaryexprp answers true.
 */
package kiv.java


case class Jprebinaryexpr(override val jexpr1:Jexpression,override val jbinop:Jbinaryop,
			  override val jexpr2:Jexpression,override val jcharposition:Int) extends Jexpression {
  override def jprebinaryexprp = true
  
}
