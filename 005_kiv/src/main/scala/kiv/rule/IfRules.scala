/*
 * Defines the proof rules that take apart an if program inside a box or diamond formula on either
 * side of a sequent. if_pred and dlIfPredGen decide when a formula qualifies, and the modify
 * functions turn it into replacement formulas built from boxDiasforIf, which splits the statement
 * into one program formula per branch over the same body. Each public rule, test and update
 * wrapper passes a label, a predicate and one modify function to the generic builders in
 * RuleGenerator. The plain if rules keep both branches guarded by the test, while the positive and
 * negative rules keep only the then or else branch and are paired with a logic test on the test or
 * its negation.
 */
package kiv.rule

import kiv.basic.Typeerror
import kiv.expr.formulafct._
import kiv.expr.exprfuns._
import kiv.expr.Expr
import kiv.prog.{If, Prog, progfct}
import kiv.proof.Seq
import kiv.signature.globalsig
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Tree}
import kiv.rule.RuleGenerator._

object ifrules {

  /**
   * Accepts any if formula whatever its test; devinfo is not consulted.
   */
  def if_pred(phi : Expr, devinfo : Devinfo) : Boolean = phi.is_if

  /**
   * For an if formula, asks logic_test_uniform about the test's delta conjoined by mk_t_f_con with
   * the test, or with the negated test when positive is false; any other formula gets Notestres.
   */
  def dlIfPredGen(positive : Boolean)(phi : Expr, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    if (phi.is_if) {
      val testExpr = phi.prog.bxp
      val toProveExpr = mk_t_f_con(testExpr.delta, if (positive) testExpr else mkneg(testExpr))
      logic_test_uniform(toProveExpr, seq, goalinfo, devinfo, true)
    } else Notestres
  }

  /**
   * Returns the then and else formulas: for a formula whose program is if b then p1 else p2 with
   * body fma, each result is built by mkcprogfma from expr with p1 or p2 and the same fma. A
   * formula that is not a program formula raises Typeerror.
   */
  def boxDiasforIf(stm : If, expr : Expr) : (Expr, Expr) = {
    if(expr.progfmap) {
      val mkD = (the_prog : Prog, rest_fma : Expr) =>
        progfct.mkcprogfma(expr, the_prog, rest_fma)

      val fma : Expr = expr.fma
      (mkD(stm.prog1, fma), mkD(stm.prog2, fma))
    } else throw Typeerror(List("Unexpected expression in boxDiasforIf."))
  }

  /**
   * Case by case on side and modality: left box gives delta implies test-and-then-formula and
   * delta implies negated-test-and-else-formula; left diamond gives test and delta conjoined with
   * each branch formula; right box and right diamond both give test and delta implying the
   * then-formula and negated test and delta implying the else-formula.
   */
  def modify_if_fun(leftp : Boolean)(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] = {
    // Throws ClassCastException if the program is not an If; the rules here reach it only through
    // if_pred, which checks is_if.
    val ifstm = phi.prog.asInstanceOf[If]
    val oldtest = ifstm.bxp
    val testdelta = oldtest.delta

    val (newThen, newElse) = boxDiasforIf(ifstm, phi)

    // Only the last case appends delta itself as a further formula, unless it equals bool_true:
    // with delta true the right diamond result has two formulas, otherwise three.
    if (leftp) if (phi.boxp) List(mk_t_f_imp(testdelta, mkcon(oldtest, newThen)),
      mk_t_f_imp(testdelta, mkcon(mkneg(oldtest), newElse)))
    else List(mkcon(mk_t_f_con(oldtest, testdelta), newThen),
              mkcon(mk_t_f_con(mkneg(oldtest), testdelta), newElse))
    else if (phi.boxp) List(mkimp(mk_t_f_con(oldtest, testdelta), newThen),
      mkimp(mk_t_f_con(mkneg(oldtest), testdelta), newElse))
    else  List(mkimp(mk_t_f_con(oldtest, testdelta), newThen),
               mkimp(mk_t_f_con(mkneg(oldtest), testdelta), newElse)) :::
      (if (testdelta == globalsig.bool_true) Nil else List(testdelta))
  }

  /**
   * Keeps only the then-formula from boxDiasforIf; leftp does not change the result and the test
   * is dropped, and the positive rules pair this with dlIfPredGen(true) as their test.
   */
  def modify_if_pos_fun(leftp : Boolean) = (phi : Expr, restseq : Seq, devinfo : Devinfo) => {
    val ifstm = phi.prog.asInstanceOf[If]
    val oldtest = ifstm.bxp

    val newProgFmas = boxDiasforIf(ifstm, phi)

    List(newProgFmas._1)
  }

  /**
   * Positive variants: each rule and test names the right or left side and pairs modify_if_pos_fun
   * with the dlIfPredGen(true) check through the testres builders.
   */
  def if_r_pos_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_r_rule_arg("if positive right", modify_if_pos_fun(false))(x0, x1, x2, x3, x4)
  def if_r_pos_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_right_testres("if positive right", dlIfPredGen(true), if_r_pos_rule_arg)(x0, x1, x2, x3)
  def if_r_pos_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_right_testres(dlIfPredGen(true))(x0, x1, x2, x3)
  def if_r_pos_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_right_testres(dlIfPredGen(true))(x0, x1, x2)
  def update_if_r_pos_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)
  def if_l_pos_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_l_rule_arg("if positive left", modify_if_pos_fun(true))(x0, x1, x2, x3, x4)
  def if_l_pos_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_left_testres("if positive left", dlIfPredGen(true), if_l_pos_rule_arg)(x0, x1, x2, x3)
  def if_l_pos_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_left_testres(dlIfPredGen(true))(x0, x1, x2, x3)
  def if_l_pos_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_left_testres(dlIfPredGen(true))(x0, x1, x2)
  def update_if_l_pos_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)

  /**
   * Mirror of modify_if_pos_fun that keeps only the else-formula, used with dlIfPredGen(false) by
   * the negative rules.
   */
  def modify_if_neg_fun(leftp : Boolean) = (phi : Expr, restseq : Seq, devinfo : Devinfo) => {
    val ifstm = phi.prog.asInstanceOf[If]
    val oldtest = ifstm.bxp

    val newProgFmas = boxDiasforIf(ifstm, phi)

    List(newProgFmas._2)
  }

  /**
   * Negative variants, wired like the positive ones but with modify_if_neg_fun and the negated
   * test check.
   */
  def if_r_neg_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_r_rule_arg("if negative right", modify_if_neg_fun(false))(x0, x1, x2, x3, x4)
  def if_r_neg_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_right_testres("if negative right", dlIfPredGen(false), if_r_neg_rule_arg)(x0, x1, x2, x3)
  def if_r_neg_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_right_testres(dlIfPredGen(false))(x0, x1, x2, x3)
  def if_r_neg_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_right_testres(dlIfPredGen(false))(x0, x1, x2)
  def update_if_r_neg_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)
  def if_l_neg_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_l_rule_arg("if negative left", modify_if_neg_fun(true))(x0, x1, x2, x3, x4)
  def if_l_neg_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_left_testres("if negative left", dlIfPredGen(false), if_l_neg_rule_arg)(x0, x1, x2, x3)
  def if_l_neg_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_left_testres(dlIfPredGen(false))(x0, x1, x2, x3)
  def if_l_neg_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_left_testres(dlIfPredGen(false))(x0, x1, x2)
  def update_if_l_neg_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)
  /**
   * Plain if tests and rules use if_pred only, so they apply to any if formula and produce both
   * guarded branches through modify_if_fun.
   */
  def if_r_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_right(if_pred)(x0, x1, x2, x3)
  def if_l_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
    gen_test_arg_left(if_pred)(x0, x1, x2, x3)
  def if_r_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_right(if_pred)(x0, x1, x2)
  def if_l_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
    gen_test_left(if_pred)(x0, x1, x2)
  def if_r_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_r_rule_arg("if right", modify_if_fun(false))(x0, x1, x2, x3, x4)
  def if_l_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
    gen_l_rule_arg("if left", modify_if_fun(true))(x0, x1, x2, x3, x4)
  def if_r_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_right("if right", if_pred, if_r_rule_arg)(x0, x1, x2, x3)
  def if_l_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
    gen_rule_left("if left", if_pred, if_l_rule_arg)(x0, x1, x2, x3)
  /**
   * Both sides delegate to generic_update_fun, like every update wrapper here.
   */
  def update_if_r_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)
  def update_if_l_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(x0, x1, x2)
}
