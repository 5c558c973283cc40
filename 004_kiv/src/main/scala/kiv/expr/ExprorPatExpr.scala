/*
 * Gives expressions and patterns one shared set of queries: the predicates default to false and
 * the accessors throw a Typeerror until a subtype overrides them. The derived predicates and
 * selectors build on these, checking the relevant predicate before calling an accessor that would
 * otherwise throw.
 */
package kiv.expr

import kiv.basic.Typeerror
import kiv.printer.prettyprint._
import kiv.util.KivType


/******************ExprorPatExpr***************************************************/

trait ExprorPatExpr extends KivType {
  def xovp = false
  def partialopp = false
  def laststepp= false
  def numintp = false
  def numstringp = false
  def totalopp= false
  def blockedp = false
  def popp = false

  /**
   * Each error names the runtime class, so a missing override shows which subtype was queried.
   */
  def prioint: Int = throw new Typeerror(List(this.simpleClassName + ".prioint undefined"))
  def opsym: Symbol = throw new Typeerror(List(this.simpleClassName + ".opsym undefined"))
  def typ: Type = throw new Typeerror(List(this.simpleClassName + ".typ undefined"))
  def numint: BigInt = throw new Typeerror(List(this.simpleClassName + ".numint undefined"))
  def numstring: String = throw new Typeerror(List(this.simpleClassName + ".numstring undefined"))
  def flexiblep: Boolean = throw new Typeerror(List(this.simpleClassName + ".flexiblep undefined"))
  def vari: Xov = throw new Typeerror(List(this.simpleClassName + ".vari undefined"))
  def popsym: Symbol = throw new Typeerror(List(this.simpleClassName + ".popsym undefined"))

  def opp = totalopp | partialopp
  def anyopp = opp || popp
  def varp = xovp
  /**
   * The && short-circuits, so the cast to Xov happens only when xovp is true.
   */
  def statxovp = xovp && (!this.asInstanceOf[Xov].flexiblep)

  /**
   * Requires an operation (or partial operation) whose type is a function type; a constant
   * operation throws too.
   */
  def targettype: Type = {
    if(!anyopp)
      throw new Typeerror(List("Cannot select targettype from non-operation " + xpp(this)))
    if(!typ.funtypep)
      throw new Typeerror(List("Cannot select targettype from constant " + xpp(this)))
    typ.typ
  }

  /**
   * Runs the same two checks as targettype, but returns the function type's argument types.
   */
  def argtypes: List[Type] = {
    if(!anyopp)
      throw new Typeerror(List("Cannot select argtypes from non-operation " + xpp(this)))
    if(!typ.funtypep)
      throw new Typeerror(List("Cannot select argtypes from constant " + xpp(this)))
    typ.typelist
  }

  def dynxovp = xovp && this.asInstanceOf[Xov].flexiblep
  /**
   * opp is tested first, so opsym is read only for operations.
   */
  def outfixopp = opp && (outfixsym outfixsymp opsym)
}
