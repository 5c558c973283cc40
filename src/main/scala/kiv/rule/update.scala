package kiv.rule

import kiv.kivstate.Systeminfo
import kiv.lemmabase.Lemmabase
import kiv.printer.prettyprint.lformat
import kiv.proof.{Goalinfo, Tree}
import kiv.util.basicfuns.{orl, print_error_fail}

object update {
  /**
   * The tree of a rule result and the infos of its premises, which the update function of the
   * rule makes from the info of the goal; a rule must give one info per premise.
   */
  def UPDATE(heuname : String, res : Ruleresult, goalinfo : Goalinfo,
             updfun : (Tree, Goalinfo, Rulerestarg) => List[Goalinfo], sysinfo : Systeminfo, base : Lemmabase)
      : (Tree, List[Goalinfo]) = {
    val tree = res.redtree
    val infos = updfun(tree, goalinfo, res.rulerestarg)
    if (infos.length != tree.premno)
      print_error_fail(lformat("~A: the rule ~A gave ~A goal infos for ~A premises.", heuname, res.rulename,
                               infos.length, tree.premno))
    // a premise that differs from the goal is new to the simplifier heuristic, which may have found nothing on the goal
    (tree, infos.zip(tree.prems).map { case (info, prem) =>
      if (prem == tree.concl) info
      else orl(info.set_goal_heuristic_info("simplifier", info.get_goal_heuristic_info("simplifier").setThesimpheuinfo(true)), info) })
  }
}
