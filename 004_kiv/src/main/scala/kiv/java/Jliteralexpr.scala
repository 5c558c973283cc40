package kiv.java

//these are for exprs
case class Jliteralexpr(override val jliteral:Jliteral, override val jtype:Jtype) extends Jexpression {
 /**
  * Answers true for every literal, whatever jliteral or jtype holds.
  */
 override def jliteralexprp = true
}
