package kiv.simplifier

import kiv.expr.Expr
import kiv.kivstate.Systeminfo
import kiv.proof.{Fmainfo, Seq}
import kiv.util.KivType

/** The result of simplifying one formula or term. */
case class Simpfma(sffma : Expr) extends KivType

trait SimplifySimpleSeq { this: Seq =>
  /**
   * ter simplified with the simplifier rules of the current specification, the formulas of this
   * sequent serving as assumptions. A closed (contradictory) sequent leaves ter as it is.
   */
  def simplify_expr_simple(ter : Expr, sysinfo : Systeminfo) : Simpfma = {
    val simpstuff = sysinfo.sysdatas.datasimp
    SimpUsedEnv.empty_simpusedenv(Nil).seqtostructseq(this) match {
      case strseq : Structseq =>
        Simpfma(strseq.toNewStructseq(Fmainfo.default_fmainfo).simplify_expr_ext(ter, Nil, true, true, true, simpstuff,
          Forwardsimpinfo.empty_forwardsimpinfo(simpstuff), sysinfo.sysoptions)._2._1._1._1)
      case _ => Simpfma(ter)
    }
  }
}
