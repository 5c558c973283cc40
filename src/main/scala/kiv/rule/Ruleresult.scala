package kiv.rule

import kiv.proof.Tree
import kiv.util.KivType

/** How the tree of a rule result is put into the proof: it refines the goal. */
abstract class Redtype extends KivType {
  def refineredtypep = false
}
case object Refineredtype extends Redtype { override def refineredtypep = true }

/**
 * The result of applying a rule: its name, the tree (the goal as conclusion, the new goals as
 * premises), how it is put into the proof, the argument used, what the update of the goal infos
 * needs, and the test result or the extras of the application.
 */
case class Ruleresult(rulename : String, redtree : Tree, ruleredtype : Redtype, rulearg : Rulearg,
                      rulerestarg : Rulerestarg, ruletestres : Testresult) extends KivType
