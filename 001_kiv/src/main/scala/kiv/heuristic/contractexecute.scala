/*
 * For main goals only, uses the unit's simplifier data to look for formulas that are equal modulo
 * AC, and hands the positions found to heu_switch under the heuristic name "contract and execute".
 * The three attempts are passed to orl in a fixed order: an execute call, then a left contract
 * call, then a right contract call.
 */
package kiv.heuristic

import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.util.basicfuns._
import kiv.rule._

object contractexecute {

  def h_contract_execute(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
  goalinfo.goaltype match {
    case Maingoaltype =>
      // The simplifier data is read once here and shared by all three attempts below.
      val simp_stuff = devinfo.get_unitinfo.unitinfosysinfo.sysdatas.datasimp
      orl(
        () => {
          val poslist = kiv.rule.contractexecute.get_first_equal_mod_ac_exec_fma(seq, goalinfo, simp_stuff)
          val devinfo1 = heuristicswitch.heu_switch(Nil, true, true, "execute call", Fmaposlistarg(poslist), Oktestres, "contract and execute", seq, goalinfo, devinfo)
          devinfo1
        },
        () => {
          val poslist = kiv.rule.contractexecute.get_first_equal_mod_ac_contract_fma_l(seq, goalinfo, simp_stuff)
          val devinfo1 = heuristicswitch.heu_switch(Nil, true, true, "contract call left", Fmaposlistarg(poslist), Oktestres, "contract and execute", seq, goalinfo, devinfo)
          devinfo1
        },
        () => {
          val poslist = kiv.rule.contractexecute.get_first_equal_mod_ac_contract_fma_r(seq, goalinfo, simp_stuff)
          val devinfo1 = heuristicswitch.heu_switch(Nil, true, true, "contract call right", Fmaposlistarg(poslist), Oktestres, "contract and execute", seq, goalinfo, devinfo)
          devinfo1
        })
    // Any goal type other than Maingoaltype makes this heuristic fail.
    case _ => fail
  }

}
