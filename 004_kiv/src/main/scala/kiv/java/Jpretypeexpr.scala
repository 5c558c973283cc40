/*
 * Expression node holding only a Jtype and position; jpretypeexprp answers true.
 */
package kiv.java

case class Jpretypeexpr(override val jtype: Jtype, override val jcharposition: Int) extends Jexpression {override def jpretypeexprp = true}
