/*
 * Immutable Jexpression node holding a string, a member declaration, an expression list and a
 * type; jconstrcallp answers true.
 */
package kiv.java

case class Jconstrcall(override val jstring: String,
                       override val jconstrdecl: Jmemberdeclaration,
                       override val jexprs: List[Jexpression],
                       override val jtype: Jtype) extends Jexpression {override def jconstrcallp = true}
