/*
 * Unary expression node: a Junaryop applied to one operand expression, with a Jtype.
 */
package kiv.java

/*
 * Defining Jexpression
 *             
 *        */

case class Junaryexpr(override val junop: Junaryop, override val jexpr: Jexpression, override val jtype: Jtype) extends Jexpression {
   /**
    * Kind predicate, true for every Junaryexpr.
    */
   override def junaryexprp = true
}
