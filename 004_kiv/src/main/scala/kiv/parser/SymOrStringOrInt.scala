/*
 * Holds a parsed symbol, string or big integer as one sealed type. Callers test the kind with
 * asymp, astringp or anintp before reading the matching accessor.
 */
package kiv.parser
import kiv.basic.Typeerror
import kiv.util.KivType

abstract sealed class SymOrStringOrInt extends KivType {
	def asymp = false
	def astringp = false
	def anintp = false
	/**
	 * Each subclass overrides only its own accessor, so reading the wrong one throws Typeerror
	 * naming the class.
	 */
	def thesym:Symbol = throw new Typeerror(List(this.simpleClassName + ".thesym undefined"))	
	def thestring:String = throw new Typeerror(List(this.simpleClassName + ".thestring undefined"))	
	def theint:BigInt = throw new Typeerror(List(this.simpleClassName + ".theint undefined"))	
}

case class Asym(override val thesym:Symbol) extends SymOrStringOrInt {
	override def asymp = true
}
case class Astring(override val thestring:String) extends SymOrStringOrInt {
	override def astringp = true
}
case class Anint(override val theint:BigInt) extends SymOrStringOrInt {
	override def anintp = true
}
