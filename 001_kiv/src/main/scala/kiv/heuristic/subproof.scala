/*
 * Proof heuristics that each take a sequent, goal info and Devinfo and return an updated Devinfo
 * or fail. The proofscript heuristic pops the next stored step from its heuristic info and runs
 * it, and removes itself once the queue is empty. The subproof heuristic keeps a state string in
 * its global heuristic info. In state "subproof" it reports the latest subproof result and moves
 * to "after subproof", where later calls fail. When a Failure escapes its lookups, it queues
 * commands for a subproof on the negated first succedent formula and clears the current heuristics
 * until that subproof ends.
 */
package kiv.heuristic

import kiv.basic._
import kiv.command.{heuristicsets}
import kiv.communication.{CosiCommand}
import kiv.communication.{BeginSubproofCommand, SelectHeuristicsCommand, EndSubproofCommand}
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo}
import kiv.proof.Seq
import kiv.rule.{Oktestres, Ruleresult}
import kiv.proof.{treeconstrs, goalinfofct}
import kiv.expr.exprfuns._
import kiv.util.{basicfuns, misc}
import basicfuns.{orl, fail, print_info}
import treeconstrs._
import goalinfofct.{proof_finishedp}

import scala.collection.immutable.List;


object subproof {

  def h_proofscript(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    def succ : Devinfo = {
      val sysinfo = devinfo.devinfosysinfo
      val heu_info = sysinfo.get_heuristic_info("proofscript").theproofscriptheuinfo
      if (heu_info.isEmpty) fail
      else {
	val todo = heu_info.head
        // The tail is stored in the sysinfo handed to the step, so the step counts as consumed
        // before it runs.
        val new_info = Proofscriptheuinfo(heu_info.tail)
        val new_sysinfo = sysinfo.set_heuristic_info("proofscript", new_info)
        heuristicswitch.heu_switch_test_silentp_errorp(List(), false, true, todo._1, todo._2, Oktestres, goalinfofct.interactive_heu,
						{ r:Ruleresult => ()}, false, false, seq, goalinfo, devinfo.set_devinfosysinfo(new_sysinfo))
      }
    }
    def fail_1 : Devinfo = {
      val sysinfo = devinfo.devinfosysinfo
      val sysinfo1 = sysinfo.remove_heuristic_info("proofscript")
      // Dropping "proofscript" from the current heuristics stops it being offered again once the
      // queue is empty.
      val sysinfo2 = sysinfo1.setCurrentheuristics(misc.remove_heuristic("proofscript", sysinfo1.currentheuristics))
      devinfo.set_devinfosysinfo(sysinfo2)
    }
    // If succ fails, for example on an empty queue, fail_1 removes the heuristic and the call
    // still returns a Devinfo.
    orl(succ, fail_1)
  }

  def h_subproof[A](seq : Seq, goalinfo : A, devinfo : Devinfo) : Devinfo = {
    try {
      {
	val sysinfo = devinfo.devinfosysinfo
	/**
	 * The second component of the pair is cast to String and used as the state.
	 */
	val heu_info = sysinfo.get_heuristic_info("subproof").theglobalindheuinfo._2.asInstanceOf[String]
	if (heu_info != "subproof") throw (new Usererror(List("nix")))
	else {
          val unit_info = devinfo.get_unitinfo
          val subproofresults = unit_info.unitinfosubproofresults
	    if (subproofresults.isEmpty) {
              print_info("subproof heuristic", "Can't find result!")
	      throw (new Usererror(List("nix")))
	    }
	  val res = subproofresults.head
	  val res_infos = res._2.treeinfoinfos
	    if (proof_finishedp(res_infos)) print_info("subproof heuristic", "The subproof was successful!")
	    else print_info("subproof heuristic", "The subproof was NOT successful!")
	  // For example, state "subproof" reports once and becomes "after subproof"; the next call
	  // then throws Usererror and fails.
	  val sysinfo1 = sysinfo.set_heuristic_info("subproof", Globalindheuinfo((0,"after subproof")))
	  devinfo.set_devinfosysinfo(sysinfo1)
	}
      }
    } catch {
      case e : Usererror => fail
      case Failure => {
      val sysinfo = devinfo.devinfosysinfo
      // Setting state "subproof" here makes the call after the subproof report its result.
      val sysinfo1 = sysinfo.set_heuristic_info("subproof", Globalindheuinfo((0,"subproof")))
      import sysinfo1.currentheuristics
        if (seq.suc.fmalist1.isEmpty) fail
        else {
	  // A goal with first succedent formula φ yields the sequent with empty antecedent and
	  // succedent ¬φ.
	  val to_prove = mkseq(mkfl1(List()), mkfl1(List(mkneg(seq.suc.fmalist1.head))))
          val oldheus = currentheuristics.map(x => x._1)
          val devinfo1 = devinfo.add_currentdevcommands(hsubproof_commands(to_prove, oldheus))
          // The old heuristic names are restored by the last queued command after
          // EndSubproofCommand.
          val sysinfo3 = sysinfo1.setCurrentheuristics(List())
          devinfo1.set_devinfosysinfo(sysinfo3)
        }
      }
    }
  }

  def hsubproof_commands(seq : Seq, old_heus : List[String]) : List[CosiCommand] = {
    val heucom = SelectHeuristicsCommand(Some((None, heuristicsets.heuristics_for_simple_dl_goals)))
    List(BeginSubproofCommand(seq, List(heucom, EndSubproofCommand())),
         SelectHeuristicsCommand(Some((None, old_heus))))
  }

}
