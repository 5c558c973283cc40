package kiv.rule

import kiv.kivstate.Systeminfo
import kiv.lemmabase.Lemmabase
import kiv.printer.prettyprint.lformat
import kiv.proof.{Concretesimprules, Cosicomment, Goalinfo, History, Tree, Vtree}
import kiv.util.basicfuns.{orl, print_error_fail}

object update {
  /**
   * The tree of a rule result and the infos of its premises, which the update function of the
   * rule makes from the info of the goal; a rule must give one info per premise. The step keeps
   * its history (goal, heuristic, rule, argument and the simplifier rules the rule used) and the info
   * of the goal in its comment.
   */
  def UPDATE(heuname : String, res : Ruleresult, goalinfo : Goalinfo,
             updfun : (Tree, Goalinfo, Rulerestarg) => List[Goalinfo], sysinfo : Systeminfo, base : Lemmabase)
      : (Tree, List[Goalinfo]) = {
    val tree = res.redtree
    val infos = updfun(tree, goalinfo, res.rulerestarg)
    if (infos.length != tree.premno)
      print_error_fail(lformat("~A: the rule ~A gave ~A goal infos for ~A premises.", heuname, res.rulename,
                               infos.length, tree.premno))
    val extras = res.ruletestres match {
      case Simplifierresult(_, rules) => List(Concretesimprules(rules))
      case Extrasimplifierresult(rules, _) => List(Concretesimprules(rules))
      case _ => Nil
    }
    // a premise that differs from the goal is new to the simplifier heuristic, which may have found nothing on the goal
    (tree match {
       case v : Vtree => v.copy(comment = Cosicomment(if (v.comment.textp) v.comment.string else res.rulename,
                                                      History(goalinfo.goalno, heuname, res.rulename, res.rulearg, extras, infos.length),
                                                      goalinfo, false, Nil))
       case _ => tree
     }, infos.zip(tree.prems).map { case (info, prem) =>
      if (prem == tree.concl) info
      else orl(info.set_goal_heuristic_info("simplifier", info.get_goal_heuristic_info("simplifier").setThesimpheuinfo(true)), info) })
  }
}
