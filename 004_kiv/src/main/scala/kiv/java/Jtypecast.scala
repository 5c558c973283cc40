/*
 * Cast node that holds the target Jtype, the operand expression and a separate result Jtype.
 */
package kiv.java

/*
 * Defining Jexpression
 *             
 *        */


case class Jtypecast(override val jcasttype: Jtype, override val jexpr: Jexpression, override val jtype: Jtype) extends Jexpression {
   /**
    * Kind predicate, true for every Jtypecast.
    */
   override def jtypecastp = true
}
