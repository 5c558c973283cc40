/*
 * Program metavariable named by a symbol that also serves as a signature entry through entrysym
 * and prints through prep_parasgmv.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.fileio.NewSave
import kiv.printer.{Prepenv, Prepobj}
import kiv.mvmatch._

case class Parasgmv(override val parasgmvsym : Symbol) extends Prog with PatProg /*PO*/ with kiv.signature.Sigentry {

  def entrysym: Symbol =
    parasgmvsym

  override def convertSave: (String, List[Any]) =
    // Saving is allowed only while NewSave.inPatExpr holds, and then writes the class name with
    // factors; anywhere else a Fileerror is thrown.
    if(NewSave.inPatExpr) (getClass.getName,factors)
    else throw new Fileerror(List("Trying to save Parasgmv outside PatExpr"))

  /*PO*/override def parasgmvp = true
  /*PO*/override def patparasgp = true

override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_parasgmv(container,pos,this)
}
