/*
 * Program node with two labelled branches (lbl1/prog1 and lbl2/prog2); iparrp answers true and
 * printing goes through prep_iparr.
 */
package kiv.prog

import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}

case class Iparr(override val lbl1: Expr, override val prog1: Prog, override val lbl2: Expr, override val prog2: Prog) extends Prog{
override def iparrp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_iparr(container,pos,this)

}
