/*
 * Assignment expression node: two operand expressions joined by a Jassignop, with a Jtype.
 */
package kiv.java

/*
 * Defining Jexpression
 *             
 *        */


case class Jassignexpr(override val jexpr1: Jexpression, override val jasgop: Jassignop, override val jexpr2: Jexpression, override val jtype: Jtype) extends Jexpression {
   /**
    * Kind predicate, true for every Jassignexpr.
    */
   override def jassignexprp = true
}
