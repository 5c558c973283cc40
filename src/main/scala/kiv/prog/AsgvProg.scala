/*
 * Computes the free variables a program may assign by recursion over its structure, removing the
 * variables bound by blocks and quantifiers.
 */
package kiv.prog

import kiv.expr.{Expr, Xov}
import kiv.util.basicfuns.fail
import kiv.util.primitive._

trait AsgvProg {
  self: Prog =>

  /** The free variables the program may assign (a called procedure: its var and out parameters). */
  def asgv : List[Xov] =
    this match {
      case Parasg1(asgs) => remove_duplicates(asgs.map(_.vari))
      case Call(_, apl) => asgv_apl(apl)
      case Bcall(_, apl, _) => asgv_apl(apl)
      case Precall(_, apl) => asgv_apl(apl)
      case Vblock(vdl, p) => detdifference(p.asgv, vdl.vdecllist1.map(_.vari))
      case Choose(vl, _, p) => detdifference(p.asgv, vl.varlist1)
      case Forall(vl, _, p) => detdifference(p.asgv, vl.varlist1)
      // The variables of vl are removed only from p1's variables; all of p2's assigned variables
      // stay.
      case Fullchoose(vl, _, p1, p2) => detunion(detdifference(p1.asgv, vl.varlist1), p2.asgv)
      case j : Javaunit => adjoin(j.jkxov, j.jkstatement.asgv)
      case q : Qvtunit => q.qvtexpr.qvtasgvars
      case _ : Progmv | _ : Parasgmv | _ : Parasg3 | _ : Exprprog => fail()
      case _ => detunionmap((p : Prog) => p.asgv, progfct.subprogs(this))
    }

  def asgvars : List[Xov] = asgv

  /**
   * A call may change the actuals it passes as var or out parameters; duplicates are dropped, so x
   * passed twice is listed once.
   */
  private def asgv_apl(apl : Apl) : List[Xov] = remove_duplicates((apl.avarparams ::: apl.aoutparams).map(_.top_fctvar))

}
