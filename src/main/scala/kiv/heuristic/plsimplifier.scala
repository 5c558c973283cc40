package kiv.heuristic

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.Emptyarg
import kiv.util.basicfuns.{fail, orl}

/**
 * The simplifier heuristics. They apply the rule "simplifier" when its test allows. The goal info
 * "simplifier" (Lsimpheuinfo) records a goal the simplifier found nothing to do on, so the plain
 * heuristic does not try it again; the strong one tries every goal.
 */
object plsimplifier {
  def h_pl_simplifier(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (!orl(goalinfo.get_goal_heuristic_info("simplifier").thesimpheuinfo, true)) fail()
    orl(heufct.apply_rule_silent("simplifier", Emptyarg, "simplifier", seq, goalinfo, devinfo),
        devinfo.adjust_goalinfo(goalinfo.set_goal_heuristic_info("simplifier", Lsimpheuinfo(false, false))))
  }

  def h_strong_pl_simplifier(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heufct.apply_rule_silent("simplifier", Emptyarg, "strong simplifier", seq, goalinfo, devinfo)
}
