/*
 * Accepts a variable declaration list only when vdl1p holds and each declaration is legal.
 */
package kiv.prog

trait LegalpVdl {
  this : Vdl =>
  /**
   * An empty declaration list passes forall, so vdl1p alone decides.
   */
  def legalp : Boolean = vdl1p && vdecllist1.forall(_.legalp)
}
