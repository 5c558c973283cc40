/*
 * Expression node holding an expression, a string, a constructor declaration, an expression list
 * and a type, and answering true to jqualifiednewexprp.
 */
package kiv.java

case class Jqualifiednewexpr(override val jexpr: Jexpression, override val jstring: String, override val jconstrdecl: Jmemberdeclaration, override val jexprs: List[Jexpression], override val jtype: Jtype) extends Jexpression {override def jqualifiednewexprp = true}
