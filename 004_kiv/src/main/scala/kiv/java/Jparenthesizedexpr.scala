/*
 * Wraps an inner expression with its character position and type, and overrides
 * jparenthesizedexprp to return true.
 */
package kiv.java

/**
 * Parenthesized Expressions
 *
 */


case class Jparenthesizedexpr(override val jexpr: Jexpression, override val jcharposition: Int, override val jtype: Jtype)
    extends Jexpression {
  override def jparenthesizedexprp = true
}
