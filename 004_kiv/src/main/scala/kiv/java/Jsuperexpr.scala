/*
 * Expression case class carrying only a Jtype; jsuperexprp answers true for it.
 */
package kiv.java

case class Jsuperexpr(override val jtype:Jtype) extends Jexpression {
 override def jsuperexprp = true
}
