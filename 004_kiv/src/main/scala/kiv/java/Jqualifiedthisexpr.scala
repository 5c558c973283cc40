/*
 * Expression case class holding a list of strings and a Jtype; jqualifiedthisexprp answers true
 * for it.
 */
package kiv.java

case class Jqualifiedthisexpr(override val jstrings:List[String], override val jtype:Jtype) extends Jexpression {
 override def jqualifiedthisexprp = true
}
