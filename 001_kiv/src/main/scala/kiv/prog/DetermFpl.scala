/*
 * Deterministic only when all value and var parameters satisfy xovp.
 */
package kiv.prog

trait DetermFpl {
  self: Fpl =>

  def determp = xfvalueparams.forall(_.xovp) && xfvarparams.forall(_.xovp)

}
