package kiv.heuristic

import kiv.basic.{Failure, Kiverror, Stoperror}
import kiv.kivstate.Devinfo
import kiv.proof.goalinfofct.proof_finishedp

import scala.annotation.tailrec

/**
 * The heuristics at work in a proof: while they are on, the first of the current heuristics (in
 * the order of the heuristics table) that applies to the current goal refines it; they stop when
 * the proof is finished or none applies to the current goal, which is then the user's, or when one
 * has queued commands (devinfo.currentdevcommands), which the command loop then runs. Control ->
 * Stop interrupts the backend thread: the heuristics stop before the next step (the flag is read
 * and cleared as dialog_fct.checkInterrupted does) or in the step it interrupts, and the proof
 * stays as far as the steps before got. An error of a heuristic (other than its failing) ends them
 * too, the error shown.
 */
object heuloop {
  @tailrec
  def run_heuristics(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    lazy val infos = devinfo.devinfoseqinfo
    if (sysinfo.heuristicsoffp || !sysinfo.current_proofp || proof_finishedp(infos) || Thread.interrupted()) devinfo
    else {
      val goalno = if (infos.exists(_.goalno == sysinfo.currentgoal)) sysinfo.currentgoal else infos.map(_.goalno).min
      val dev = devinfo.set_devinfosysinfo(sysinfo.switch_to_goal(goalno, infos))
      val (seq, goalinfo) = (dev.devinfoseq, dev.devinfogoalinfo)
      val next = try sysinfo.currentheuristics.iterator.map(heu =>
        try Some(heu._3(seq, goalinfo, dev)) catch { case Failure => None }).collectFirst { case Some(d) => d }
        catch { case Stoperror | _ : InterruptedException => None
                case e : Kiverror => kiv.gui.dialog_fct.warn(e.errorstringlist.mkString(" ")); None }
      next match {
        case Some(newdev) if newdev.currentdevcommands.length > dev.currentdevcommands.length => newdev
        case Some(newdev) => run_heuristics(newdev)
        case None => dev
      }
    }
  }
}
