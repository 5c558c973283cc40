/*
 * Boolean-sorted expression wrapping a program, where Pblocked is the only content the code
 * accepts: blockedp or saving with any other program raises an internal error. A blocked one is
 * saved under the Blocked class name, and loading a Progexpr record is always refused.
 */
package kiv.expr

import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.prog.Pblocked
import kiv.prog.Prog
import kiv.signature.globalsig
import kiv.basic.Typeerror
import kiv.basic.Fileerror

case class Progexpr(override val prog:Prog) extends Expr {
  /**
   * Two program expressions are equal when their programs are equal; otherwise, only when
   * Op.testV21V22 holds, a Progexpr holding Pblocked also equals Blocked. Non-Expr values never
   * compare equal.
   */
  override def equals(other0:Any) : Boolean = {
      other0 match {
        case other : Expr =>
          return if(other.progexprp) prog == other.prog
                 else Op.testV21V22 && prog == Pblocked && other==Blocked;
        case _ => return false;
      }}
  override def blockedp = prog match { case Pblocked => true
                                       case _        => throw Typeerror(List("Internal error: Progexpr with real prog in it.")) }
  // only the blocked program can be saved, as Blocked
  override def convertSave : (String, List[Any]) = prog match {
    case Pblocked => ("kiv.expr.Blocked", List())
    case _        => throw Fileerror(List("Internal error: Progexpr with real prog in it."))
  }
  override def progexprp = true
  override def typ = globalsig.bool_sort
  override def prep(container:Any, pos:Int, pe:Prepenv) : Prepobj
    = pe.prep_progexpr(container, pos, this)

}

object Progexpr {
  def convertLoad() : (Int, Array[Any] => Any) =
    throw Fileerror(List("Cannot load an obsolete Progexpr"))
}
