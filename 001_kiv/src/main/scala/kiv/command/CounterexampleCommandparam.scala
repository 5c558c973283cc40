/*
 * Builds the subproof commands that run verification heuristics on a sequent, picking pl or dl
 * heuristics by is_pl_seq and, unless counterexample info is suppressed, also showing the tree and
 * restating the goal.
 */
package kiv.command

import counterexample._
import kiv.communication._
import kiv.kivstate.Systeminfo
import kiv.proof.Seq

trait CounterexampleCommandparam { this: Commandparam =>
  def verify_commandparam[A](seq: Seq,
                             sysinfo: Systeminfo,
                             continuep: A): Subproofcmdparam = {

    val nshowp = sysinfo.sysoptions.donotshowcounterexinfop
    val heuristicscom = SelectHeuristicsCommand(Some((Some(false),
      if (seq.is_pl_seq) pl_verify_heuristics else dl_verify_heuristics)))
    val subproofcoms: List[SubproofCommand] =
      // With donotshowcounterexinfop set, the tree display and GoalAgainCommand are dropped,
      // leaving only init, heuristic selection, enabling and exit.
      if(nshowp)
        List(InitVerifyCommand(),
        heuristicscom,
        EnableHeuristicsCommand(true),
        ExitVerifyCommand())
      else
        List(InitVerifyCommand(),
          ShowCurrentTreeCommand(true),
          GoalAgainCommand(),
          heuristicscom,
          EnableHeuristicsCommand(true),
          ShowCurrentTreeCommand(false),
          ExitVerifyCommand())

    Subproofcmdparam(seq, subproofcoms)
  }
}
