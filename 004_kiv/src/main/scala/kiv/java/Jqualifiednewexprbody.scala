/*
 * Same shape as Jqualifiednewexpr but holding a type declaration instead of a constructor
 * declaration, and answering true to jqualifiednewexprbodyp.
 */
package kiv.java

case class Jqualifiednewexprbody(override val jexpr: Jexpression, override val jstring: String, override val jexprs: List[Jexpression], override val jnewtypedecl: Jtypedeclaration, override val jtype: Jtype) extends Jexpression {override def jqualifiednewexprbodyp = true}
