/*
 * Defines left and right sequent rules for abort and skip formulas. Each rule is built by passing
 * a predicate and a formula-rewriting function to the generic test, rule and update builders from
 * RuleGenerator. Every rule comes in a plain and an argument-taking variant, and the plain rule
 * builder receives the matching argument variant as its last parameter.
 */
package kiv.rule

import kiv.expr.Expr
import kiv.signature.globalsig._
import kiv.proof._
import kiv.rule.RuleGenerator._
import kiv.kivstate.Devinfo



object skipabortrule {

  // abort
  def abort_pred(phi : Expr,devinfo : Devinfo) = phi.is_abort
  /**
   * Gives the replacement formulas for a matched abort formula. When the side flag differs from
   * phi.boxp the result is empty; otherwise it is one constant that follows boxp. For example,
   * left with boxp true gives List(bool_true), right with boxp false gives List(bool_false), and
   * right with boxp true gives Nil.
   */
  def modify_abort_fun(leftp : Boolean) : (Expr,Seq,Devinfo) => List[Expr] = (phi : Expr,restseq : Seq,devinfo : Devinfo) => {
    val closing = leftp != phi.boxp
    if (closing) Nil else List(if (phi.boxp) bool_true else bool_false)
  }

  def abort_r_test_arg(x0 : Seq,x1 : Goalinfo,x2 : Devinfo,x3 : Rulearg) =
    gen_test_arg_right(abort_pred)(x0,x1,x2,x3)
  def abort_l_test_arg(x0 : Seq,x1 : Goalinfo,x2 : Devinfo,x3 : Rulearg) =
    gen_test_arg_left(abort_pred)(x0,x1,x2,x3)
  def abort_r_test(x0 : Seq,x1 : Goalinfo,x2 : Devinfo) =
    gen_test_right(abort_pred)(x0,x1,x2)
  def abort_l_test(x0 : Seq,x1 : Goalinfo,x2 : Devinfo) =
    gen_test_left(abort_pred)(x0,x1,x2)

  def abort_r_rule_arg(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo,x4 : Rulearg) =
    gen_r_rule_arg("abort right",modify_abort_fun(false))(x0,x1,x2,x3,x4)
  def abort_l_rule_arg(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo,x4 : Rulearg) =
    gen_l_rule_arg("abort left",modify_abort_fun(true))(x0,x1,x2,x3,x4)

  def abort_r_rule(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo) =
    gen_rule_right("abort right",abort_pred,abort_r_rule_arg _)(x0,x1,x2,x3)
  def abort_l_rule(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo) =
    gen_rule_left("abort left",abort_pred,abort_l_rule_arg _)(x0,x1,x2,x3)

  /**
   * Both abort sides share the same generic update function.
   */
  def update_abort_r_rule(x0 : Tree,x1 : Goalinfo,x2 : Rulerestarg) = generic_update_fun(x0,x1,x2)
  def update_abort_l_rule(x0 : Tree,x1 : Goalinfo,x2 : Rulerestarg) = generic_update_fun(x0,x1,x2)

  // skip
  def skip_pred(phi : Expr,devinfo : Devinfo) = phi.is_skip
  /**
   * Replaces a matched skip formula by its fma component on either side, because the side flag is
   * not consulted.
   */
  def modify_skip_fun(leftp : Boolean) = (phi : Expr,restseq : Seq,devinfo : Devinfo) =>
    List(phi.fma)

  def skip_r_test_arg(x0 : Seq,x1 : Goalinfo,x2 : Devinfo,x3 : Rulearg) =
    gen_test_arg_right(skip_pred)(x0,x1,x2,x3)
  def skip_l_test_arg(x0 : Seq,x1 : Goalinfo,x2 : Devinfo,x3 : Rulearg) =
    gen_test_arg_left(skip_pred)(x0,x1,x2,x3)
  def skip_r_test(x0 : Seq,x1 : Goalinfo,x2 : Devinfo) =
    gen_test_right(skip_pred)(x0,x1,x2)
  def skip_l_test(x0 : Seq,x1 : Goalinfo,x2 : Devinfo) =
    gen_test_left(skip_pred)(x0,x1,x2)

  def skip_r_rule_arg(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo,x4 : Rulearg) =
    gen_r_rule_arg("skip right",modify_skip_fun(false))(x0,x1,x2,x3,x4)
  def skip_l_rule_arg(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo,x4 : Rulearg) =
    gen_l_rule_arg("skip left",modify_skip_fun(true))(x0,x1,x2,x3,x4)

  /**
   * As with abort, the rule builder gets the predicate plus the argument variant, which carries
   * the side-specific rewriting.
   */
  def skip_r_rule(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo) =
    gen_rule_right("skip right",skip_pred,skip_r_rule_arg _)(x0,x1,x2,x3)
  def skip_l_rule(x0 : Seq,x1 : Goalinfo,x2 : Testresult,x3 : Devinfo) =
    gen_rule_left("skip left",skip_pred,skip_l_rule_arg _)(x0,x1,x2,x3)

  def update_skip_r_rule(x0 : Tree,x1 : Goalinfo,x2 : Rulerestarg) = generic_update_fun(x0,x1,x2)
  def update_skip_l_rule(x0 : Tree,x1 : Goalinfo,x2 : Rulerestarg) = generic_update_fun(x0,x1,x2)
}
