/*
 * Program node that wraps one inner program, answers atomp with true and prints through prep_atom.
 */
package kiv.prog

import kiv.printer.{Prepenv, Prepobj}

case class Atom(override val prog: Prog) extends Prog{
override def atomp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_atom(container,pos,this)

}
