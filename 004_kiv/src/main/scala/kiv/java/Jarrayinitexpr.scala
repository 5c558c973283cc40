/*
 * Case class holding a Jexpression list and a Jtype, whose jarrayinitexprp check answers true.
 */
package kiv.java

case class Jarrayinitexpr(override val jexprs : List[Jexpression], override val jtype : Jtype) extends Jexpression {
  override def jarrayinitexprp : Boolean = true
}
