/*
 * Jexpression case node storing an expression, type, expression list and character position.
 */
package kiv.java

case class Jpreprimarynewexpr(override val jexpr: Jexpression,
                              override val jtype: Jtype,
                              override val jexprs: List[Jexpression],
							  override val jcharposition: Int)
  extends Jexpression with Product with Serializable {
  /**
   * Returns true, flagging this kind.
   */
  override def jpreprimarynewexprp: Boolean = true
}
