/*
 * Maps remnumexpr over an Vdl1 declaration list and keeps this list when smapcar returns it
 * identical; Vdlmv and Vdl3 fail.
 */
package kiv.expr

import kiv.prog._
import kiv.util.basicfuns._
import kiv.util.primitive._

trait RemnumexprVdl {
  self: Vdl =>

  def remnumexpr:Vdl =
    this match {case Vdlmv(_) =>
      fail
    case Vdl1(vdecllist1) =>
      val svdecllist = smapcar( (x:Vdecl) => x.remnumexpr )( vdecllist1 )
      if (vdecllist1 eq svdecllist)
        this
      else
        Vdl1(svdecllist)
    case Vdl3(_,_,_) =>
      fail
    }

}
