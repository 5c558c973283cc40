/*
 * Block node that declares variables around one program, with matching save, load and print hooks.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.printer.{Prepenv, Prepobj}

case class Vblock(override val vdl: Vdl, override val prog: Prog) extends Prog{
  override def convertSave: (String, List[Any]) =
    // Only a Vdl1 whose declared variables are all plain variables can be saved, written as the
    // raw declaration list followed by the program.
    if (vdl.vdl1p && vdl.vdecllist1.forall(_.xvar.xovp)) (getClass.getName,List(vdl.vdecllist1,prog))
    else throw new Fileerror(List("Non-Vdl1 or Non-Vars in lets of Vblock"))

  /*PO*/override def vblockp = true  
override def prep(container:Any,pos:Int,pe:Prepenv): Prepobj = pe.prep_vblock(container,pos,this)  
}

case object Vblock {
  /**
   * Reads back the two fields in save order and wraps the declaration list in Vdl1 again.
   */
  def convertLoad(): (Int,Array[Any]=>Any) =
    (2, (fields: Array[Any]) => Vblock(Vdl1(fields(0).asInstanceOf[List[Vdecl]]), fields(1).asInstanceOf[Prog]))
}
