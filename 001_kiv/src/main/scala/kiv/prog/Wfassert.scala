/*
 * Named assertion holding a wfbound expression, identified by wfassertp and printed through the
 * Prepenv.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.{Prepenv, Prepobj}

case class Wfassert(override val name : String,
                    override val wfbound : Expr) extends Assertion  {

  override def wfassertp = true

  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_wfassert(container,pos,this)

}
