package kiv.java

/**
 * The qualifier here is a full expression, not a string list.
 */
case class Jqualifiedsuperexpr(jexpr:Jexpression, jtype:Jtype) extends Jexpression {
 override def jqualifiedsuperexprp = true
}
