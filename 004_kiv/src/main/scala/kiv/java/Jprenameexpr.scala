package kiv.java


/**
 * Represents an name, like a variable access. 
 * For example, the expression a.b.c is represented by Jprenameexpr(List("a","b","c"), pos)
 * Which interpretation is correct (ie. weather it is a variable access, a package- class- or interface name)
 * depends on the context which is not known at this stage. 
 * @param jstrings A list an identifiers. 
 */
case class Jprenameexpr(override val jstrings : List[String],
                        override val jcharposition : Int) 
     extends Jexpression   {
  /**
   * Type test only; whether jstrings name a variable, package, class or interface is left open.
   */
  override def jprenameexprp = true
}
