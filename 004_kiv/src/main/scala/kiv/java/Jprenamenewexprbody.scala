/*
 * Jexpression case node storing strings, a type, expressions, member declarations and a character
 * position.
 */
package kiv.java

case class Jprenamenewexprbody(override val jstrings: List[String],
                               override val jtype: Jtype,
                               override val jexprs: List[Jexpression],
                               override val jnewexprbody: List[Jmemberdeclaration],
							   override val jcharposition: Int)
  extends Jexpression with Product with Serializable {
  /**
   * Returns true, identifying this node kind.
   */
  override def jprenamenewexprbodyp: Boolean = true
}
