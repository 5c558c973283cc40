/*
 * Expression case class pairing an inner Jexpression with a Jtype; jqualifiedsuperexprp answers
 * true for it.
 */
package kiv.java

case class Jqualifiedsuperexpr(override val jexpr:Jexpression, override val jtype:Jtype) extends Jexpression {
 override def jqualifiedsuperexprp = true
}
