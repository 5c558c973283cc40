/*
 * Jexpression node holding a string, a member declaration, expressions and a type; jnewexprp
 * answers true.
 */
package kiv.java

case class Jnewexpr(override val jstring: String, override val jconstrdecl: Jmemberdeclaration, override val jexprs: List[Jexpression], override val jtype: Jtype) extends Jexpression
{override def jnewexprp = true }
