/*
 * Every variable must pass DLp; Vlmv passes outright and Vl3 checks both its sublists.
 */
package kiv.prog

import kiv.expr._

trait DLTLprogpVl {
  self: Vl =>

  def DLp =
    this match {
      case _: Vlmv => true
      case _: Vl1  => xvarlist1.forall(_.DLp)
      case _: Vl3  => xvarlist1.forall(_.DLp) && xvarlist2.forall(_.DLp)
    }

}
