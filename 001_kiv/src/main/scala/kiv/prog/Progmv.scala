/*
 * Program metavariable identified by a symbol that serves as a signature entry through entrysym
 * and prints through prep_progmv.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.fileio.NewSave
import kiv.printer.{Prepenv, Prepobj}
import kiv.mvmatch._

case class Progmv(override val progmvsym : Symbol) extends Prog with PatProg /*PO*/ with kiv.signature.Sigentry {
  override def convertSave: (String, List[Any]) =
    // Saved as the class name plus factors only inside a pattern expression, as NewSave.inPatExpr
    // reports; otherwise a Fileerror is thrown.
    if(NewSave.inPatExpr) (getClass.getName,factors)
    else throw new Fileerror(List("Trying to save Progmv outside PatExpr"))

  def entrysym: Symbol = 
    progmvsym

  /*PO*/override def progmvp = true
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_progmv(container,pos,this)

}
