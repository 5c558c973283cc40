/*
 * Heuristic that applies structural induction, but only on side goals whose induction hypothesis
 * has not yet been applied. The induction variable is chosen from recursive definitions taken from
 * both the spec lemma bases and the split specification, and is then passed to heu_switch.
 */
package kiv.heuristic

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq, Sidegoaltype}

import kiv.lemmabase.speclemmabasesfct
import kiv.rule.{Oktestres, Termarg, structure}
import kiv.spec.splitspec
import kiv.util.basicfuns.fail

object structuralinduction {

  /* induction from the specification */
  def smart_h_structural_induction (seq : Seq,goalinfo : Goalinfo,devinfo : Devinfo) : Devinfo = {
    // Once the induction hypothesis has been applied on this goal, the heuristic refuses to induct
    // again.
    if (goalinfo.appliedindhypp) fail
    else {
      val sysinfo = devinfo.devinfosysinfo
      val the_spec = sysinfo.sysdatas.dataspec
      val recdefs0 = speclemmabasesfct.recdefs_speclemmabases(sysinfo.sysdatas.speclemmabases)
      val recdefs1 = splitspec.splitspec0(the_spec)
      // Both sources of recursive definitions are concatenated so the variable choice can use
      // either.
      val vari = structure.best_structural_induction_var(seq, recdefs0 ::: recdefs1, Nil, devinfo)
      heuristicswitch.heu_switch(Nil,false,true,"structural induction",Termarg(vari), Oktestres, "structural induction",seq,goalinfo,devinfo)
    }
  }

  def h_structural_induction (seq : Seq,goalinfo : Goalinfo,devinfo : Devinfo) : Devinfo = {
    import goalinfo.goaltype
    // Every goal type other than Sidegoaltype makes the heuristic fail.
    goaltype match {
      case Sidegoaltype => smart_h_structural_induction(seq,goalinfo,devinfo)
      case _ => fail
    }
  }
}
