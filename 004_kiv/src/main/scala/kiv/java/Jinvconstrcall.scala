/*
 * Jexpression node like Jconstrcall, with an extra leading expression jexpr before the same four
 * fields.
 */
package kiv.java

/**
 * Overriding jinvconstrcallp to true marks this node for callers holding a plain Jexpression.
 */
case class Jinvconstrcall(override val jexpr: Jexpression,
                          override val jstring: String,
                          override val jconstrdecl: Jmemberdeclaration,
                          override val jexprs: List[Jexpression],
                          override val jtype: Jtype) extends Jexpression {override def jinvconstrcallp = true}
