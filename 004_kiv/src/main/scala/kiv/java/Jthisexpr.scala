/*
 * Expression case class carrying only a Jtype; jthisexprp answers true for it.
 */
package kiv.java

case class Jthisexpr(override val jtype:Jtype) extends Jexpression {
 override def jthisexprp = true
}
