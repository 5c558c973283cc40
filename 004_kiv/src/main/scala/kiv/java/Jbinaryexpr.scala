/*
 * Binary expression node: two operand expressions joined by a Jbinaryop, with a Jtype.
 */
package kiv.java

/*
 * Defining Jexpression
 *             
 *        */


case class Jbinaryexpr(override val jexpr1: Jexpression, override val jbinop: Jbinaryop, override val jexpr2: Jexpression, override val jtype: Jtype) extends Jexpression {
   /**
    * Kind predicate, true for every Jbinaryexpr.
    */
   override def jbinaryexprp = true
}
