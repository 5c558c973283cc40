/*
 * Named assertion that carries an invariant and a structbound together in one value.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.{Prepenv, Prepobj}

case class Structinvassert(override val name : String,
                           override val invariant : Expr,
                           override val structbound : Expr) extends Assertion {

  override def structinvassertp = true

  /**
   * The container and position are forwarded unchanged, so the Prepenv places this assertion
   * itself.
   */
  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_structinvassert(container,pos,this)

}
