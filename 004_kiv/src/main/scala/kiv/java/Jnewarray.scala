/*
 * Array-creation expression node: it keeps element type, dimension and initializer expressions, a
 * flag and a result type, and answers true to jnewarrayp.
 */
package kiv.java

case class Jnewarray(override val jelemtype: Jtype, override val jdimexprs: List[Jexpression], override val jbool: Boolean, override val jinitexprs: List[Jexpression], override val jtype: Jtype) extends Jexpression {override def jnewarrayp = true}
