/*
 * Expression node pairing a Jtype with one subexpression; jpretypecastp answers true.
 */
package kiv.java

case class Jpretypecast(override val jtype: Jtype, override val jexpr: Jexpression, override val jcharposition: Int) extends Jexpression {override def jpretypecastp = true}
