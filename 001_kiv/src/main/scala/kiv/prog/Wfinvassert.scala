/*
 * Named assertion pairing an invariant with a wfbound; prep forwards container, position and
 * itself to the Prepenv.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.{Prepenv, Prepobj}

case class Wfinvassert(override val name : String,
             override val invariant : Expr,
             override val wfbound : Expr) extends Assertion {

  override def wfinvassertp = true

  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_wfinvassert(container,pos,this)

}
