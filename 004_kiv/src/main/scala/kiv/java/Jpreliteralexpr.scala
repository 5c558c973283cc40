package kiv.java


/**
 * An literal expression, like 2.
 * @param jstring A string representation of the literal 
 */
case class Jpreliteralexpr(override val jstring : String,
                           override val jcharposition : Int) 
     extends Jexpression    {
  /**
   * Type test for this node; the literal stays unparsed in jstring.
   */
  override def jpreliteralexprp = true
}
