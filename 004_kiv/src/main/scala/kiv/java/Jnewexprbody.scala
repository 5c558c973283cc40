/*
 * Jexpression node holding a string, expressions, a type declaration and a type; jnewexprbodyp
 * answers true.
 */
package kiv.java

case class Jnewexprbody(override val jstring: String, override val jexprs: List[Jexpression], override val jnewtypedecl: Jtypedeclaration, override val jtype: Jtype) extends Jexpression
{override def jnewexprbodyp = true }
