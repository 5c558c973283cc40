/*
 * Three case-class expression nodes fill inherited Jexpression members through constructor
 * overrides, and each sets its own type-test predicate to true.
 */
package kiv.java

//some predefined expr subclasses
case class Jprenewexpr(override val jtype: Jtype, override val jexprs: List[Jexpression], override val jcharposition:Int) extends Jexpression {
  override def jprenewexprp = true
}
/**
 * Carries the same fields as Jprenewexpr plus jnewexprbody, a list of member declarations.
 */
case class Jprenewexprbody(override val jtype: Jtype, override val jexprs: List[Jexpression], override val jnewexprbody: List[Jmemberdeclaration], override val jcharposition:Int) extends Jexpression {
  override def jprenewexprbodyp = true
}
/**
 * Carries the Jprenewexpr fields plus a leading jstrings list.
 */
case class Jprenamenewexpr(override val jstrings: List[String], override val jtype: Jtype, override val jexprs: List[Jexpression], override val jcharposition:Int) extends Jexpression {
  override def jprenamenewexprp = true
}
