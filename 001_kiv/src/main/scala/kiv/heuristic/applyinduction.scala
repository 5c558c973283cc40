/*
 * Heuristics that apply a goal's induction hypothesis by instantiating it with computed
 * substitutions. init_h_apply_ind prepares the per-goal "apply ind substitutions" entry, which
 * h_apply_ind_all later reads as its substitution info. h_apply_ind_all asks the sequent for
 * candidate substitutions and picks one according to the Heutype. It then calls
 * heuristicswitch.heu_switch with the "apply induction" rule. The three public wrappers fix that
 * type to automatic, interactive ("once") or closing.
 */
package kiv.heuristic

import kiv.instantiation.quantinst
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Oktestres, Substlistarg}
import kiv.util.basicfuns.{fail, orl}

object applyinduction
{
  def init_h_apply_ind(devinfo:Devinfo):Devinfo =
  {
      val sysinfo = devinfo.devinfosysinfo
      val base = devinfo.devinfobase
      val goalinfo = devinfo.devinfogoalinfo
      val datas = sysinfo.sysdatas
      val speclemmas = datas.speclemmabases
      // keep existing substitution info if present, otherwise start with an empty one
      val newgoalinfo = orl({val testval = goalinfo.get_goal_heuristic_info("apply ind substitutions")
                             goalinfo},
                            goalinfo.set_goal_heuristic_info("apply ind substitutions", new Lquantinfo(Nil)))
      devinfo.adjust_goalinfo(newgoalinfo)
  }

  def h_apply_ind_all(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo, apply_indtyp:Heutype):Devinfo =
  {
    // Fails when the goal has no induction hypothesis; in interactive mode it also fails when the
    // hypothesis was already applied.
    if (!goalinfo.indhypp || goalinfo.appliedindhypp && apply_indtyp == Heuinteractivetype) fail

    val indhyp_pos = seq.get_indhyppos(goalinfo)
    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    val options = sysinfo.sysoptions
    val easyrules = simpstuff.deasyrules
    // Missing stored info falls back to an empty list instead of failing.
    val substinfo = orl(goalinfo.get_goal_heuristic_info("apply ind substitutions").thelquantinfo, Nil)

    val result = seq.get_apply_induction_substitutions(indhyp_pos, simpstuff, options, easyrules, substinfo, apply_indtyp)

    val substlist = apply_indtyp match {
      case Heuautomatictype =>
        // When result._2 is true, the first candidate is taken directly; otherwise the best of all
        // candidates is chosen, failing if there are none.
        if (result._2) result._1.head.substreslist
        else {
          if (result._1.isEmpty) fail
          quantinst.chose_best_subst(result._1).substreslist
        }
      case Heuclosingtype =>
        // Closing mode accepts only the case where result._2 is true.
        if (!result._2) fail
        result._1.head.substreslist
      case Heuinteractivetype =>
       if (result._2) result._1.head.substreslist
        else {
          // indhyp_pos is 1-based, hence the -1. The candidates are sorted along the hypothesis's
          // quantified variables before get_real_subst narrows them, and the first remaining one
          // is used.
          val allvars = seq.ant.fmalist1(indhyp_pos-1).vl.varlist1
          val substmatches = result._1.map(res => kiv.instantiation.substitutionfct.sort_substlist(res.substreslist, allvars))
          val substs = seq.get_real_subst(substmatches, goalinfo, sysinfo)
          if(substs.isEmpty) fail
          substs.head
        }
    }
    val s = apply_indtyp match {
      case Heuautomatictype   => "apply ind"
      case Heuclosingtype     => "apply ind closing"
      case Heuinteractivetype => "apply ind once"
    }
    heuristicswitch.heu_switch(Nil,true,true, "apply induction", new Substlistarg(substlist),
            Oktestres, s, seq, goalinfo, devinfo)
  }

  def h_apply_ind(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo =
      h_apply_ind_all(seq, goalinfo, devinfo, Heuautomatictype)

  def h_apply_ind_once(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo =
     h_apply_ind_all(seq, goalinfo, devinfo, Heuinteractivetype)

  def h_apply_ind_closing(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo =
     h_apply_ind_all(seq, goalinfo, devinfo, Heuclosingtype)

}
