/*
 * Named assertion holding the cutfma expression; wherever it sits, its printing is handed to the
 * Prepenv.
 */
package kiv.prog

import kiv.printer.{Prepenv, Prepobj}
import kiv.expr.Expr

case class Cutassert(override val name : String,
		override val cutfma : Expr) extends Assertion {
	override def cutassertp = true
	override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_cutassert(container,pos,this)

}
