/*
 * Finds, among a main goal's antecedent main formulas, the first loop formula that passes the
 * strong execute-loop test, and applies "execute loop" to it through heu_switch. When noweakp is
 * false, checked_looppos then finds the same formula in the resulting goal, and a weakening on it
 * is tried, keeping the unweakened result if that attempt fails. h_execute_loop and h_exec_loop
 * only choose between these two variants.
 */
package kiv.heuristic

import kiv.expr.Expr
import kiv.proof._
import kiv.rule._
import kiv.kivstate.Devinfo

import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.printer.prettyprint._
import kiv.proof.treeconstrs._

object executeloop {

  def checked_looppos(pos : Int, oldseq : Seq, newseq : Seq) : Int = {
    // Here pos is taken as 1-based, so the formula is read at index pos - 1 of the old antecedent.
    val phi = oldseq.ant.fmalist1(pos - 1)
    if ((!phi.boxp && !phi.diap) || !phi.prog.loopp)
      print_error_anyfail(lformat("Internal Error:~% ~A~%~% should be a loop formula",phi))
    posfail(phi, newseq.ant.fmalist1)
  }

  def heu_execute_loop(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, noweakp : Boolean) : Devinfo =
  goalinfo.goaltype match {
    case Maingoaltype => {
      val no =
        // Antecedent formulas from index no onward form plant; for example, antmainfmano 2 with an
        // induction hypothesis gives no = 3.
        if (goalinfo.indhypp) 1 + goalinfo.antmainfmano
        else goalinfo.antmainfmano

	    val plant = mkfl1(seq.ant.fmalist1.drop(no))
      val dlseq = seq.ant.fmalist1.take(goalinfo.antmainfmano)
      // The loop test pairs each candidate with the first succedent formula, so there must be a
      // succedent main formula.
      if (0 == goalinfo.sucmainfmano)
        fail
      val phisuc = seq.suc.fmalist1.head
      devinfo.devinfosysinfo
      devinfo.devinfobase
      // picks the first antecedent formula that passes the strong execute loop test
      def modtestfun(phiant : Expr) = !kiv.rule.execwhile.strong_execute_loop_test(seq, (phiant, phisuc), plant, goalinfo, devinfo).notestresp
      val pos = posfail_if(modtestfun,dlseq)
      val devinfo1 = heuristicswitch.heu_switch(List(Fmapos(Leftloc,pos)), true, true, "execute loop", Emptyarg, Oktestres, if (noweakp) "exec loop" else "execute loop", seq, goalinfo, devinfo)
      if (noweakp) devinfo1
      else orl(() => {
        val new_goal = devinfo1.devinfoseq
        val looppos = kiv.heuristic.executeloop.checked_looppos(pos,seq,new_goal)
        val new_info = devinfo1.devinfogoalinfo
        heuristicswitch.heu_switch(Nil, true, true, "weakening", Fmaposlistarg(List(Fmapos(Leftloc,looppos))), Oktestres, "execute loop", new_goal, new_info, devinfo1)
        }, () => devinfo1)
    }
    case _ => fail
  }

  def h_execute_loop(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heu_execute_loop(seq, goalinfo, devinfo, false)

  def h_exec_loop(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heu_execute_loop(seq, goalinfo, devinfo, true)

}
