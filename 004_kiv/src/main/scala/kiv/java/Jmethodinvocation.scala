//#########################
//# Types and expressions #
//#########################


package kiv.java


/**
 * Method invocation expression node holding an expression, the method name, an invocation mode, a
 * list of expressions, a type list and its type; jmethodinvocationp reports true.
 */
case class Jmethodinvocation(override val jexpr : Jexpression,override val jstring : String,override val jimode : Jinvocationmode,
		  override val jexprs : List[Jexpression], override val jtypes : List[Jtype], override val jtype : Jtype) extends Jexpression 
				       {override def jmethodinvocationp = true}
