/*
 * Named assertion holding an invariant expression, tagged by invassertp and printed through the
 * Prepenv.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.printer.{Prepenv, Prepobj}

case class Invassert(override val name : String,
                     override val invariant : Expr) extends Assertion {

  override def invassertp = true

  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_invassert(container,pos,this)

}
