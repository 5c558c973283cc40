/*
 * Program node with two labelled branches (lbl1/prog1 and lbl2/prog2); nfiparrp answers true and
 * printing goes through prep_nfiparr.
 */
package kiv.prog

import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}

case class Nfiparr(override val lbl1: Expr, override val prog1: Prog, override val lbl2: Expr, override val prog2: Prog) extends Prog{
override def nfiparrp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_nfiparr(container,pos,this)

}
