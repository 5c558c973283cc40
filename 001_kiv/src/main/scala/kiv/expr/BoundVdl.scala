/*
 * Applies bound_vdecl with context cx to every declaration of a Vdl, keeping the original object
 * where nothing changed.
 */
package kiv.expr

import kiv.prog._
import kiv.util.primitive._

trait BoundVdl { self:Vdl =>

   def bound_vdl(cx:Expr) : Vdl =
      this match {
      case Vdl1(vdecllist1) =>
	 val rvdecllist = smapcar((x:Vdecl) => x.bound_vdecl(cx),vdecllist1)
	 // When smapcar hands back the identical list, this is returned instead of a new Vdl1.
	 if(vdecllist1 eq rvdecllist) this
	 else Vdl1(rvdecllist)
      case Vdl3(vdecllist1,vdlmv,vdecllist2) =>
	 val svdecllist1 = smapcar((x:Vdecl) => x.bound_vdecl(cx), vdecllist1)
	 val svdecllist2 = smapcar((x:Vdecl) => x.bound_vdecl(cx), vdecllist2)
	 if ((vdecllist1 eq svdecllist1) && (vdecllist2 eq svdecllist2)) this
	 else Vdl3(svdecllist1,vdlmv,svdecllist2)
      // Other variants pass through unchanged.
      case _ => this }

}
