/*
 * Rewrites every variable declaration in a Vdl with the same (Proc, Xov) list and keeps its shape.
 */
package kiv.prog

import kiv.expr.Xov
import kiv.util.primitive._

trait CallstoChooseVdl { this: Vdl  =>
    // keeps the original object when no declaration changed
    def calls_to_choose(ps : List[(Proc, Xov)]) : Vdl = this match  {
    // A Vdlmv holds no declarations, so there is nothing to rewrite.
    case _: Vdlmv => this
    case v@Vdl1(vdecllist1) => val rvdecllist = smapcar(((x : Vdecl) => x.calls_to_choose(ps)), vdecllist1)
                               if (vdecllist1 eq rvdecllist) v else Vdl1(rvdecllist)
    case v@Vdl3(vdecllist1, _, vdecllist2) =>
      val svdecllist1 = smapcar(((x : Vdecl) => x.calls_to_choose(ps)), vdecllist1)
      val svdecllist2 = smapcar(((x : Vdecl) => x.calls_to_choose(ps)), vdecllist2)
      // Both lists must keep their identity for v to be reused; otherwise v's vdlmv is kept
      // between the rewritten lists.
      if ((vdecllist1 eq svdecllist1) && (vdecllist2 eq svdecllist2)) v else Vdl3(svdecllist1, v.vdlmv, svdecllist2)
  }
}
