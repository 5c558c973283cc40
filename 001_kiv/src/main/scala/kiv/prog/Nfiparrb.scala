/*
 * Program node with two labelled branches (lbl1/prog1 and lbl2/prog2); nfiparrbp answers true, and
 * printing goes through prep_nfiparrb.
 */
package kiv.prog

import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}

case class Nfiparrb(override val lbl1: Expr, override val prog1: Prog, override val lbl2: Expr, override val prog2: Prog) extends Prog{
override def nfiparrbp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_nfiparrb(container,pos,this) 

}
