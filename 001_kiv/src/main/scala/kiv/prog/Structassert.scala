/*
 * Named assertion holding a structbound expression; structassertp marks its kind and prep hands
 * printing to the Prepenv.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.{Prepenv, Prepobj}

case class Structassert(override val name : String,
                        override val structbound : Expr) extends Assertion {

  override def structassertp = true

  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_structassert(container,pos,this)
}
