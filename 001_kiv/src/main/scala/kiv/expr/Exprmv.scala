/*
 * Pattern metavariable for an expression, named by a symbol and carrying its own type; it is a
 * signature entry keyed by that symbol and prints through prep_exprmv.
 */
package kiv.expr

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.mvmatch._
import kiv.signature.Sigentry
import kiv.basic.Fileerror
import kiv.fileio.NewSave

case class Exprmv(override val exprmvsym:Symbol,
                  override val typ:Type)
  extends Expr with PatExpr with Sigentry
{
  override def convertSave : (String, List[Any]) =
    // Saving succeeds only while NewSave reports being inside a pattern expression; anywhere else
    // it raises a Fileerror.
    if (NewSave.inPatExpr) (getClass().getName(), factors)
    else throw Fileerror(List("Trying to save Exprmv outside PatExpr"))

  def entrysym = exprmvsym
  override def exprmvp = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj
    = pe.prep_exprmv(container, pos, this)

}
