package kiv.java
import kiv.expr.Expr


/**
 * A pseudo-literal expression ("$<KIV-identifier>"). 
 * Actually represents KIV-terms.
 * @param theprepseudoliteral The KIV term in the frame of the while programming language. A KIV term, but no term as defined in
 * the Java programming language.
 */
case class Jprepseudoliteralexpr(override val theprepseudoliteral : Expr,
                                 override val jcharposition : Int)
     extends Jexpression  {
  /**
   * Type test for this node; the payload is a KIV term, not a Java expression.
   */
  override def jprepseudoliteralexprp = true
}
