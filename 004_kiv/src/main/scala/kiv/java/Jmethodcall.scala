/*
 * Jexpression node with a leading expression, a string, a class type, a member declaration, an
 * invocation mode, argument expressions and a type.
 */
package kiv.java

/**
 * As a case class, equality compares all seven fields; jmethodcallp is overridden to answer true.
 */
case class Jmethodcall(override val jexpr: Jexpression,
                       override val jstring: String,
                       override val jclasstype: Jtype,
                       override val jmethoddecl: Jmemberdeclaration,
                       override val jimode: Jinvocationmode,
                       override val jexprs: List[Jexpression],
                       override val jtype: Jtype) extends Jexpression {override def jmethodcallp = true}
