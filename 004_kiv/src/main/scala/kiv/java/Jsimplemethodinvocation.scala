package kiv.java


//a simple method invocation is a method invocation, where only the methodname is given
case class Jsimplemethodinvocation(override val jexpr : Jexpression, override val jexprs : List[Jexpression],
		  override val jtype : Jtype) extends Jexpression {override def jsimplemethodinvocationp = true}
