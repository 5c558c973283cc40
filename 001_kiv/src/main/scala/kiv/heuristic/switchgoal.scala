/*
 * Batch-mode heuristics for moving between open goals and for splitting long proofs.
 * init_h_switch_goal seeds an empty list of visited goal numbers under "batch mode". h_switch_goal
 * then steps to the goal that select_goal finds after the current one and records the visited
 * numbers. When select_goal returns 0 or a visited number, it drops the info and returns to the
 * goal that select_goal finds from 0. h_make_lemma_and_save fails until the proof has more than
 * 1000 steps, then queues commands that turn the current premise into a lemma, save, and begin
 * that lemma's proof.
 */
package kiv.heuristic

import kiv.communication.{FileSaveCommand, BeginProofExtCommand, MakeLemmaCommand}
import kiv.gui.iofunctions
import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.printer.prettyprint
import kiv.util._
import kiv.util.string._
import kiv.util.basicfuns._
import iofunctions.display_goal
import prettyprint._
import misc._


object switchgoal {

  def init_h_switch_goal(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val heu_info = Simplifierheuinfo(List())
    val newsysinfo =  sysinfo.set_heuristic_info("batch mode" , heu_info)
    devinfo.set_devinfosysinfo(newsysinfo)
  }

  def h_switch_goal(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val heu_info = sysinfo.get_heuristic_info("batch mode").thesimplifierheuinfo
    val seq_info = devinfo.devinfoseqinfo
    val cur_goal = sysinfo.currentgoal
    val new_no = select_goal(1+cur_goal, seq_info)
    // Example: current goal 2 with visited [1] gives [2,1], so returning to 1 or 2 ends the sweep.
    val oldnos = cur_goal :: heu_info
    if (new_no != 0 && !(oldnos.contains(new_no))) {
      display_goal(seq, goalinfo, sysinfo)
      val sysinfo1 = sysinfo.set_heuristic_info("batch mode", Simplifierheuinfo(oldnos))
      val sysinfo2 = sysinfo1.switch_to_goal(new_no, seq_info)
      val devinfo1 = devinfo.set_devinfosysinfo(sysinfo2)
      devinfo1
    }
    else {
      val new_goal = select_goal(0, seq_info)
      val sysinfo1 = sysinfo.remove_heuristic_info("batch mode")
      // No switch is done when the goal from 0 is already the current one.
      val sysinfo2 = if (new_goal == cur_goal) sysinfo1
                     else sysinfo1.switch_to_goal(new_goal, seq_info)
      val devinfo1 = devinfo.set_devinfosysinfo(sysinfo2)
      devinfo1
    }
  }

  def h_make_lemma_and_save[A,B](seq : A, goalinfo : B, devinfo : Devinfo) : Devinfo = {
    val unit_info = devinfo.get_unitinfo
    val sysinfo = unit_info.unitinfosysinfo
    if (sysinfo.sysproofsteps > 1000) {
      val base = unit_info.unitinfobase
      val c_tree = unit_info.unitinfoctree
      val pro_name = sysinfo.proofname
      val b_name = trim_lemmaname(pro_name)
      val ex_names = base.thelemmas.map(x => x.lemmaname)
      // The first name from new_names, built from the trimmed proof name with "-", avoids existing
      // lemma names.
      val new_name = (new_names(lformat("~A-", b_name), List(""), ex_names)).head
      val c_prem = sysinfo.currentgoal
      val id = sysinfo.treewindow
      val t_path = c_tree.treepath_to_prem(c_prem)
      val coms = List(MakeLemmaCommand(id, Some((t_path, new_name))),
		      FileSaveCommand(),
		      BeginProofExtCommand(new_name, false, true, false))
      val devinfo1 = devinfo.add_currentdevcommands_plus(coms, false)
      devinfo1.set_devinfosysinfo(sysinfo)
    }
    else fail
  }

}
