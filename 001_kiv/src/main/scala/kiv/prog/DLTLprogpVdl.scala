/*
 * Tests a variable declaration list by requiring every declaration to pass DLp or TLp; a Vdlmv
 * list passes outright, and Vdl3 checks both its sublists.
 */
package kiv.prog

trait DLTLprogpVdl {
  self: Vdl =>

  def DLp =
    this match {
      case _: Vdlmv => true
      case v: Vdl1  => v.vdecllist1.forall(_.DLp)
      case v: Vdl3  => v.vdecllist1.forall(_.DLp) && v.vdecllist2.forall(_.DLp)
    }
  def TLp =
    this match {
      case _: Vdlmv => true
      case v: Vdl1  => v.vdecllist1.forall(_.TLp)
      case v: Vdl3  => v.vdecllist1.forall(_.TLp) && v.vdecllist2.forall(_.TLp)
    }

}
