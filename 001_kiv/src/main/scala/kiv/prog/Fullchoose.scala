/*
 * Choose node built from a variable list, a guard expression and two programs, with a save
 * conversion and a printer hook.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}

case class Fullchoose(override val choosevl: Vl, override val bxp: Expr, override val prog: Prog, override val prog2: Prog) extends Prog {
  override def convertSave: (String, List[Any]) =
    // Saving needs a Vl1 list of plain variables and a second program other than Abort; the record
    // is then written under kiv.prog.Choose with the bare variable list.
    if (choosevl.vl1p && choosevl.varlist1.forall(_.xovp))
      if (prog2 != Abort) ("kiv.prog.Choose",List(choosevl.varlist1, bxp, prog, prog2))
      else throw new Fileerror(List("Cannot save Fullchoose with Abort in the ifnone clause. This should be a Choose"))
    else throw new Fileerror(List("Non-Vl1 or Non-Vars in Fullchoose???"))

  /*PO*/override def fullchoosep = true  
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_fullchoose(container,pos,this)  
}
