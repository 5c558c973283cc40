package kiv.java
import scala.collection.immutable._


/**
 * Represents a method call. jexpr.jstring(jexprs.get(0),...,jexpers.get(-1))
 * @param jexpr The primary before the dot. Actually nearly any expression,
 * this is cleared up while disambiguating.
 * @param jstring The name of the method
 * @param jexprs The parameters in the round braces.
 */
case class Jpremethodcall(override val jexpr : Jexpression,
                          override val jstring : String,
                          override val jexprs : List[Jexpression],
                          override val jcharposition : Int)
     extends Jexpression   {
  /**
   * Type test for this node; jexpr may still be nearly any expression until disambiguation settles
   * the receiver.
   */
  override def jpremethodcallp = true
}
