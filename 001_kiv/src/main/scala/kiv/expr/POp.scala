/*
 * Pattern operator that reports its popsym as opsym, is written to disk as a kiv.expr.Op record,
 * and carries rewrite operators built from its symbols. Loading a POp record always fails with a
 * Typeerror.
 */
package kiv.expr

import kiv.basic.Typeerror
import kiv.mvmatch._
import kiv.rewrite.Rwop
import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.signature.Sigentry
import kiv.spec.ApplyMorphismPOp

case class POp(override val popsym:Symbol,
               override val typ:Type,
               override val prioint:Int,
               override val rwsyms:List[Symbol],
               override val domain:Expr)
  extends Expr with PatExpr with ApplyMorphismPOp with Sigentry
{
  // saved as a plain Op
  override def convertSave : (String, List[Any]) =
    ("kiv.expr.Op", List(opsym, typ, prioint, Some(domain)))

  def entrysym = popsym
  override def popp = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj =
    pe.prep_pop(container,pos,this)
  override def opsym = popsym

  /**
   * Forward rewrite operator named by prefixing "FW::" to the symbol, e.g. popsym 'f gives
   * Rwop('FW::f); as a val it is built once per instance.
   */
  override val fwop = Rwop(Symbol("FW::"+popsym.name))

  /**
   * One Rwop per entry of rwsyms, kept in the same order.
   */
  override val rwops = rwsyms.map ((x) => Rwop(x))

  override def toString(): String = "POp(" ++ popsym.name ++ ":" ++ typ.ppty0 ++ ")"

}

object POp{
  def convertLoad() : (Int, Array[Any] => Any) =
    throw Typeerror(List("Internal error: Objects of type POp are no longer supported."))
}
