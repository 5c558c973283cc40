package kiv.java

/**
 * The qualifier is kept as plain strings, unlike Jqualifiedsuperexpr's expression qualifier.
 */
case class Jqualifiedthisexpr(jstrings:List[String], jtype:Jtype) extends Jexpression {
 override def jqualifiedthisexprp = true
}
