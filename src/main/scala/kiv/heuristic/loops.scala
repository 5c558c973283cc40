package kiv.heuristic

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Fmapos, Fmaposarg, Leftloc, Oktestres, Rightloc, looprules}
import kiv.util.basicfuns.fail

import heuristicswitch.heu_switch

/** Heuristics for loops: with a counter in the first formula of the succedent, and the omega rules. */
object loops {
  /** Unwinds the loop once when its count is known to be nonzero. */
  def h_unwind(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (looprules.strong_loop_unwind_r_test(seq, goalinfo, devinfo).oktestresp)
      heu_switch(Nil, true, true, "loop unwind right", Fmaposarg(Fmapos(Rightloc, 1)), Oktestres, "unwind",
                 seq, goalinfo, devinfo)
    else fail()

  /** Exits the loop when its count is zero or its test is known to be false. */
  def h_loop_exit(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val testres = looprules.strong_loop_exit_r_test(seq, goalinfo, devinfo)
    if (testres.notestresp) fail()
    else heu_switch(Nil, true, true, "loop exit right", Fmaposarg(Fmapos(Rightloc, 1)), testres, "loop exit",
                    seq, goalinfo, devinfo)
  }

  /** Applies "omega right" or "omega left" to the first formula of the goal for which the rule's test holds. */
  def h_omega(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heufct.first_applicable((1 to seq.suc.length).toList.map(i => ("omega right", Fmapos(Rightloc, i))) :::
                            (1 to seq.ant.length).toList.map(i => ("omega left", Fmapos(Leftloc, i)))) {
      case (rule, pos) => heufct.apply_rule_silent(rule, Fmaposarg(pos), "omega", seq, goalinfo, devinfo)
    }
}
