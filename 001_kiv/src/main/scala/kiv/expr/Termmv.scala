/*
 * Pattern metavariable for a term, keyed as a signature entry by termmvsym, holding its type and
 * the two matching flags matchflexiblep and matchrigidp; printing goes through prep_termmv.
 */
package kiv.expr

import kiv.mvmatch._
import kiv.signature.Sigentry
import kiv.basic.Fileerror
import kiv.fileio.NewSave
import kiv.printer.Prepenv
import kiv.printer.Prepobj

case class Termmv(override val termmvsym:Symbol,
                  override val typ:Type,
                  override val matchflexiblep:Boolean,
                  override val matchrigidp:Boolean)
  extends Expr with PatExpr with Sigentry
{
  def entrysym = termmvsym
  /**
   * Allowed only while NewSave.inPatExpr is set, in which case the factors are written under this
   * class name; otherwise a Fileerror is raised.
   */
  override def convertSave : (String, List[Any]) =
    if (NewSave.inPatExpr) (getClass().getName(), factors)
    else throw Fileerror(List("Trying to save Termmv outside PatExpr"))

  override def termmvp = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj =
    pe.prep_termmv(container, pos, this)

}
