/*
 * Program node with two labelled branches (lbl1/prog1 and lbl2/prog2); iparlp answers true and
 * printing goes through prep_iparl.
 */
package kiv.prog

import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}

case class Iparl(override val lbl1: Expr, override val prog1: Prog, override val lbl2: Expr, override val prog2: Prog) extends Prog{
override def iparlp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_iparl(container,pos,this)

}
