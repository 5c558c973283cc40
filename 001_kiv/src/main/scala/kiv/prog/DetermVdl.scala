/*
 * Deterministic only for the vdl1p form whose vdecllist1 declarations all pass determp.
 */
package kiv.prog

trait DetermVdl {
  self: Vdl =>

  def determp = vdl1p && vdecllist1.forall(_.determp)

}
