/*
 * Jexpression node applying a Junaryop to one subexpression at a character position, for which
 * jpreunaryexprp answers true.
 */
package kiv.java


case class Jpreunaryexpr(override val junop:Junaryop,override val jexpr:Jexpression,override val jcharposition:Int) extends Jexpression {

  override def jpreunaryexprp = true
  
}
