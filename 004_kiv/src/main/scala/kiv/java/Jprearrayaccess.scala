/*
 * Jexpression node holding two subexpressions and a character position, for which jprearrayaccessp
 * answers true.
 */
package kiv.java


case class Jprearrayaccess(override val jexpr1:Jexpression,override val jexpr2:Jexpression,override val jcharposition:Int) extends Jexpression {

  override def jprearrayaccessp = true
  
}
