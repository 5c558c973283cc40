package kiv.rule

import kiv.proof.Maingoaltype
import kiv.util.basicfuns.fail

/** The rule table: the rules of the calculus by name. */
object kivrules {

  def all_rules : List[Anyrule] = List(
    new RuleWrapper("skip right", Set(Maingoaltype), skipabortrule.skip_r_test _, skipabortrule.skip_r_rule _,
                    skipabortrule.skip_r_test_arg _, skipabortrule.skip_r_rule_arg _, skipabortrule.update_skip_r_rule _),
    new RuleWrapper("skip left", Set(Maingoaltype), skipabortrule.skip_l_test _, skipabortrule.skip_l_rule _,
                    skipabortrule.skip_l_test_arg _, skipabortrule.skip_l_rule_arg _, skipabortrule.update_skip_l_rule _),
    new RuleWrapper("abort right", Set(Maingoaltype), skipabortrule.abort_r_test _, skipabortrule.abort_r_rule _,
                    skipabortrule.abort_r_test_arg _, skipabortrule.abort_r_rule_arg _, skipabortrule.update_abort_r_rule _),
    new RuleWrapper("abort left", Set(Maingoaltype), skipabortrule.abort_l_test _, skipabortrule.abort_l_rule _,
                    skipabortrule.abort_l_test_arg _, skipabortrule.abort_l_rule_arg _, skipabortrule.update_abort_l_rule _)
  )

  /** The rule of the name in the rules; fails if there is none. */
  def get_rule(name : String, rules : List[Anyrule]) : Anyrule = rules.find(_.name == name).getOrElse(fail())

  /** The table holds one rule per name, so the choice of the rules for partial functions does not change the rule found. */
  def get_rule(name : String, rules : List[Anyrule], usepartialrulesp : Boolean) : Anyrule = get_rule(name, rules)
}
