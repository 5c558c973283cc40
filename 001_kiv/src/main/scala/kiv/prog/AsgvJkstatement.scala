/*
 * Computes the local variables a Java statement can assign, recursing over statements and
 * delegating to expression asgv. Blocks and for-init lists are folded from the last statement back
 * to the first through asgv(vs). This lets a local declaration remove its own variable from what
 * later statements in the same scope assign. Catch clauses drop their own variable through the
 * catch's asgv.
 */
package kiv.prog

import kiv.expr._
import kiv.java.{Jkblock, Jkbreak, Jkcatches, Jkcontinue, Jkdo, Jkendfinally, Jkendstatic, Jkenhancedfor, Jkexprstatement, Jkfinally, Jkfor, Jkforinit, Jkif, Jklabel, Jklocalclassstm, Jklocvardeclstm, Jkreturn, Jkreturnexpr, Jkstatement, Jkstatic, Jkswitch, Jkswitchlabel, Jksyncstatement, Jktarget, Jktargetexpr, Jkthrow, Jktry, Jkwhile}
import kiv.util.primitive._

trait AsgvJkstatement { self: Jkstatement =>

  /**
   * vs holds what the following statements assign. When jklocvardeclstmp holds, the declared jkxov
   * is removed from vs and the initializer's assignments are added; otherwise this statement's
   * asgv is joined with vs.
   */
  def asgv(vs:List[Xov]):List[Xov] =
   if (self.jklocvardeclstmp) detunion(jkexpr.asgv,detdifference(vs,List(jkxov)))
   else detunion(this.asgv,vs)

  def asgv:List[Xov] =
   this match
   { case a:Jkblock => (a.jkstms.reverse).foldLeft(List[Xov]())((vs,stm) => stm.asgv(vs))
     case a:Jklocvardeclstm => a.jkexpr.asgv 
     case _:Jklocalclassstm => List()
     case a:Jkexprstatement => a.jkexpr.asgv 
     case a:Jkif => detunion(a.jkexpr.asgv,detunion(a.jkstm1.asgv,a.jkstm2.asgv)) 
     case a:Jklabel => a.jkstm.asgv 
     case a:Jkwhile => detunion(a.jkexpr.asgv,a.jkstm.asgv)
     case a:Jkdo => detunion(a.jkstm.asgv,a.jkexpr.asgv)
     case a:Jkfor => detunion(a.jkexpr.asgv,detunion(detunionmap((_: kiv.java.Jkexpression).asgv,a.jkexprs),a.jkstm.asgv))
     // Declarations in the init list filter later init statements and the test, update and body
     // results, as in a block.
     case a:Jkforinit => (a.jkforinit.reverse).foldLeft(
                                  detunion(detunionmap((_: kiv.java.Jkexpression).asgv,a.jkfortest),
                                           detunion((a.jkforupdate.reverse).foldLeft(List[Xov]())((vs,stm) => stm.asgv(vs)),a.jkstm.asgv)))((vs,stm) => stm.asgv(vs))
     // The loop header is applied to the body's result, so a declared loop variable is removed
     // from what the body assigns.
     case a:Jkenhancedfor => a.jkenhancedforinit.asgv(a.jkstm.asgv)  
     case a:Jkswitch => detunion(a.jkexpr.asgv,a.jkstm.asgv) 
     case _:Jkswitchlabel => List()
     case _:Jkbreak => List()
     case _:Jkcontinue => List()
     case Jkreturn => List()
     case a:Jkreturnexpr => a.jkexpr.asgv
     case a:Jkthrow => a.jkexpr.asgv
     case a:Jktry => detunion(a.jkstm1.asgv,detunion(detunionmap((_: kiv.java.Jkcatch).asgv,a.jkcatches),a.jkstm2.asgv))
     case a:Jkcatches => detunionmap((_: kiv.java.Jkcatch).asgv,a.jkcatches)
     case _:Jkstatic => List()
     case _:Jkendstatic => List()
     case _:Jktarget => List()
     case _:Jktargetexpr => List(self.jkxov)
     case a:Jkfinally => a.jkstm.asgv 
     case _:Jkendfinally => List()
     case a:Jksyncstatement => detunion(a.jkexpr.asgv,a.jkstm.asgv)
   }

  def asgvars_jkstatement:List[Xov] = asgv
}
