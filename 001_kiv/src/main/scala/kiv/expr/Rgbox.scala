/*
 * Boolean-sorted expression built from a variable list, rely, guar and inv expressions, a program
 * and a formula, with a save format and a loader that mirror each other.
 */
package kiv.expr

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.prog.Prog
import kiv.signature.globalsig
import kiv.basic.Fileerror

case class Rgbox(override val vl:Vl, override val rely:Expr,
                 override val guar:Expr, override val inv:Expr,
                 override val prog:Prog, override val fma:Expr) extends Expr
{
  /**
   * Saving needs a Vl1 whose variables all pass xovp; the record is that variable list followed by
   * the five other fields, six entries in total.
   */
  override def convertSave : (String, List[Any]) = vl match {
    case Vl1(_) if vl.varlist1.forall(_.xovp) =>
      (getClass.getName, List(vl.varlist1, rely, guar, inv, prog, fma))
    case _ =>
      throw Fileerror(List("Trying to save Rgbox witn non-Vl1"))
  }

  override def rgboxp = true
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj
    = pe.prep_rgbox(container, pos, this)
  override def typ = globalsig.bool_sort

}

object Rgbox {
  /**
   * Declares six fields, rebuilds the Vl1 from the first one and casts the rest in the order
   * convertSave writes them.
   */
  def convertLoad() : (Int, Array[Any] => Any) =
    (6, (fields:Array[Any]) => Rgbox(Vl1(fields(0).asInstanceOf[List[Expr]]), fields(1).asInstanceOf[Expr], fields(2).asInstanceOf[Expr],
                                     fields(3).asInstanceOf[Expr], fields(4).asInstanceOf[Prog], fields(5).asInstanceOf[Expr]))

}
