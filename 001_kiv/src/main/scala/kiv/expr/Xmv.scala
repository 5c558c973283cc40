/*
 * Pattern metavariable keyed by xmvsym, holding a type and two matching flags; it prints through
 * prep_xmv and can be saved only inside a pattern expression.
 */
package kiv.expr

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.mvmatch._
import kiv.signature.Sigentry
import kiv.basic.Fileerror
import kiv.fileio.NewSave

case class Xmv(override val xmvsym:Symbol,
               override val typ:Type,
               override val matchflexiblep:Boolean,
               override val matchrigidp:Boolean)
  extends Expr with PatExpr with Sigentry
{
  def entrysym = xmvsym
  override def xmvp = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj =
    pe.prep_xmv(container, pos, this)
  /**
   * Flexibility comes straight from the matchflexiblep flag; matchrigidp has no part in it here.
   */
  override def flexiblep = matchflexiblep
  override def convertSave : (String, List[Any]) =
    if (NewSave.inPatExpr) (getClass().getName(), factors)
    else throw Fileerror(List("Trying to save Xmv outside PatExpr"))

}
