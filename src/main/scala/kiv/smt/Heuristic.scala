package kiv.smt

import kiv.heuristic.heuristicswitch
import kiv.kivstate.Devinfo
import kiv.printer.prettyprint.lformat
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Intsarg, Notestres}

/** The SMT heuristic: applies the SMT rule with the time limit (in ms) of the solver call, if its test allows. */
object Heuristic {
  def apply(timeout : Int, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heuristicswitch.heu_switch_test_silentp(Nil, false, true, RuleSMT.name, Intsarg(List(timeout)), Notestres,
                                            lformat("smt (~Ams)", timeout), _ => (), true, seq, goalinfo, devinfo)
}
