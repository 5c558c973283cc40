/*
 * Widens a variable-to-expression matcher so that this declaration list matches cobj, one
 * declaration at a time.
 */
package kiv.expr

import kiv.prog._
import kiv.util.basicfuns._
import Acmatch._

trait AcmatchVdl { self:Vdl =>
/* ------------------------------------------------------------------------------
 * acmatcher: attempts to make matcher more 
 *            general s.t. it matches cobj
 * ------------------------------------------------------------------------------ */

   def acmtch_vdl(cobj:Vdl,matcher:List[(Xov,Expr)]) : List[(Xov,Expr)] = 
      (this,cobj) match {
      // Only two Vdl1 lists of equal length are matched, so that acmtch_list can pair declarations
      // in order.
      case (Vdl1(vdecllist1),cobj) if cobj.vdl1p && vdecllist1.length == cobj.vdecllist1.length =>
	// The matcher is threaded through acmtch_vdecl for each pair.
	acmtch_list(vdecllist1,cobj.vdecllist1,matcher,_.acmtch_vdecl(_,_))
      // Vdl3, mixed shapes or differing lengths end in fail.
      case _ => fail }

}
