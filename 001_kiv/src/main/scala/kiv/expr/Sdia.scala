/*
 * Expression node that pairs a program with a formula; it is always boolean-sorted and is printed
 * through the environment's prep_sdia.
 */
package kiv.expr

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.prog.Prog
import kiv.signature.globalsig

case class Sdia(override val prog:Prog, override val fma:Expr) extends Expr {
  override def sdiap = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj
    = pe.prep_sdia(container, pos, this)
  override def typ = globalsig.bool_sort

}
