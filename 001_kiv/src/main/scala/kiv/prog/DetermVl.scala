/*
 * Deterministic only for the vl1p form whose xvarlist1 variables all satisfy xovp.
 */
package kiv.prog

import kiv.expr._

trait DetermVl {
  self: Vl =>

  def determp = vl1p && xvarlist1.forall(_.xovp)

}
