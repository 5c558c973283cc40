/*
 * Jexpression case node with the same fields as Jpreprimarynewexpr plus member declarations:
 * expression, type, expression list, declarations and character position.
 */
package kiv.java

case class Jpreprimarynewexprbody(override val jexpr: Jexpression,
                                  override val jtype: Jtype,
                                  override val jexprs: List[Jexpression],
                                  override val jnewexprbody: List[Jmemberdeclaration],
								  override val jcharposition: Int)
  extends Jexpression with Product with Serializable {
  /**
   * Returns true, flagging this kind.
   */
  override def jpreprimarynewexprbodyp: Boolean = true
}
