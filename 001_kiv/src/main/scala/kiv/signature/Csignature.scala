/*
 * Holds a signature whose sorts, constants, functions, predicates, procedures and variables each
 * carry a comment string, and converts it to and from a five-field save form. convertSave merges
 * constants, functions and predicates into one op list and writes an empty fifth list.
 * Csignature.convertLoad splits that list back by constp, fctp and prdp, or builds a Pcsignature
 * when the fifth list is non-empty. csigtosig drops all comments.
 */
package kiv.signature

import kiv.expr._
import kiv.printer.{Prepenv, Prepobj}
import kiv.prog.Proc

case class Csignature(override val sortcommentlist :List[(Sort,String)],
                      override val constcommentlist : List[(Op,String)],
                      override val fctcommentlist : List[(Op,String)],
                      override val prdcommentlist : List[(Op,String)],
                      override val proccommentlist: List[(Proc,String)],
                      override val varcommentlist: List[(Xov,String)])
    extends Anycsignature {
  // constants, functions and predicates are saved together in one list
  override def convertSave: (String, List[Any]) =
   (getClass.getName , List(sortcommentlist,constcommentlist:::fctcommentlist:::prdcommentlist,proccommentlist,varcommentlist,Nil) )

  override def csignaturep: Boolean = true

  override def prep(container:Any,pos:Int,pe:Prepenv) : Prepobj = pe.prep_csignature(container,pos,this)

  /**
   * Keeps each list's order, so the nth sort of the plain signature is the nth entry of
   * sortcommentlist.
   */
  def csigtosig : Signature =
    Signature(sortcommentlist.map(_._1),
              constcommentlist.map(_._1),
              fctcommentlist.map(_._1),
              prdcommentlist.map(_._1),
              proccommentlist.map(_._1),
              varcommentlist.map(_._1))
}

object Csignature {
  // a non-empty fifth list (pops) yields a Pcsignature
  def convertLoad(): (Int, Array[Any] => Any) =
  (5, (fields: Array[Any]) => {
    val sortcommentlist = fields(0).asInstanceOf[List[(Sort, String)]]
    val opcommentlist = fields(1).asInstanceOf[List[(Op, String)]]
    val proccommentlist_list = fields(2).asInstanceOf[List[(Proc, String)]]
    val varcommentlist_list = fields(3).asInstanceOf[List[(Xov, String)]]
    val poplist = fields(4).asInstanceOf[List[(Op, String)]]
    if(poplist.isEmpty)
      new Csignature(sortcommentlist, opcommentlist.filter(x=>((x._1).constp)), opcommentlist.filter(x=>((x._1).fctp)),
                     opcommentlist.filter(x=>((x._1).prdp)), proccommentlist_list, varcommentlist_list)
    else
      // With non-empty pops, the merged op list is passed on unsplit, alongside the pops.
      new Pcsignature(sortcommentlist, opcommentlist, proccommentlist_list, varcommentlist_list, poplist)})
}
