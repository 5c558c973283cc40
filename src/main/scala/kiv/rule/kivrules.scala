/*
 * Builds the calculus's rule table and looks rules up in it by name. all_rules lists the rules as
 * Anyrule values. Most are RuleWrapper values that bundle a name, the goal types the rule applies
 * to, the test and rule functions with and without an argument, and an update of goal infos.
 * generic builds those whose update is RuleGenerator.generic_update_fun, and update_apply_lemma
 * converts the rest argument of "apply lemma" before handing it on. get_rule scans a given list
 * from the front and fails on an unknown name, and its overload with usepartialrulesp ignores that
 * flag and gives the same result.
 */
package kiv.rule

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Goaltype, Maingoaltype, Seq, Sidegoaltype, Tree}
import kiv.util.basicfuns.fail

/** The rule table: the rules of the calculus by name. */
object kivrules {

  /**
   * A def, so every call builds the list and all its wrappers anew. A caller looking up many rules
   * can take the list once and pass it to get_rule. Order matters for lookup: get_rule returns the
   * first entry with a matching name, so any Java rule prepended here would win a name clash with
   * a later entry. Each trailing underscore turns a method into a function value. For structure
   * and assignrule the type arguments are written out so the resulting function types match what
   * generic expects. Besides the quantifier rules and structural induction, "apply lemma",
   * "simplifier" and both lemma insertions also accept side goals.
   */
  def all_rules : List[Anyrule] = kiv.java.javarules.all_java_rules() ::: List(
    new RuleWrapper("skip right", Set(Maingoaltype), skipabortrule.skip_r_test _, skipabortrule.skip_r_rule _,
                    skipabortrule.skip_r_test_arg _, skipabortrule.skip_r_rule_arg _, skipabortrule.update_skip_r_rule _),
    new RuleWrapper("skip left", Set(Maingoaltype), skipabortrule.skip_l_test _, skipabortrule.skip_l_rule _,
                    skipabortrule.skip_l_test_arg _, skipabortrule.skip_l_rule_arg _, skipabortrule.update_skip_l_rule _),
    new RuleWrapper("abort right", Set(Maingoaltype), skipabortrule.abort_r_test _, skipabortrule.abort_r_rule _,
                    skipabortrule.abort_r_test_arg _, skipabortrule.abort_r_rule_arg _, skipabortrule.update_abort_r_rule _),
    new RuleWrapper("abort left", Set(Maingoaltype), skipabortrule.abort_l_test _, skipabortrule.abort_l_rule _,
                    skipabortrule.abort_l_test_arg _, skipabortrule.abort_l_rule_arg _, skipabortrule.update_abort_l_rule _),
    new RuleWrapper("if right", Set(Maingoaltype), ifrules.if_r_test _, ifrules.if_r_rule _,
                    ifrules.if_r_test_arg _, ifrules.if_r_rule_arg _, ifrules.update_if_r_rule _),
    new RuleWrapper("if left", Set(Maingoaltype), ifrules.if_l_test _, ifrules.if_l_rule _,
                    ifrules.if_l_test_arg _, ifrules.if_l_rule_arg _, ifrules.update_if_l_rule _),
    new RuleWrapper("if positive right", Set(Maingoaltype), ifrules.if_r_pos_test _, ifrules.if_r_pos_rule _,
                    ifrules.if_r_pos_test_arg _, ifrules.if_r_pos_rule_arg _, ifrules.update_if_r_pos_rule _),
    new RuleWrapper("if positive left", Set(Maingoaltype), ifrules.if_l_pos_test _, ifrules.if_l_pos_rule _,
                    ifrules.if_l_pos_test_arg _, ifrules.if_l_pos_rule_arg _, ifrules.update_if_l_pos_rule _),
    new RuleWrapper("if negative right", Set(Maingoaltype), ifrules.if_r_neg_test _, ifrules.if_r_neg_rule _,
                    ifrules.if_r_neg_test_arg _, ifrules.if_r_neg_rule_arg _, ifrules.update_if_r_neg_rule _),
    new RuleWrapper("if negative left", Set(Maingoaltype), ifrules.if_l_neg_test _, ifrules.if_l_neg_rule _,
                    ifrules.if_l_neg_test_arg _, ifrules.if_l_neg_rule_arg _, ifrules.update_if_l_neg_rule _),
    chooserule.or_rule(true, "or split left"), chooserule.or_rule(false, "or split right"),
    chooserule.choose_rule(true, "choose left"), chooserule.choose_rule(false, "choose right"),
    chooserule.or_rule(true, "or left"), chooserule.or_rule(false, "or right"),
    WhenSplitLeftRule, WhenSplitRightRule,
    whensplit.when_rule(true, "when left"), whensplit.when_rule(false, "when right"),
    new RuleWrapper("let right", Set(Maingoaltype), letrule.dl_let_r_test _, letrule.dl_let_r_rule _,
                    letrule.dl_let_r_test_arg _, letrule.dl_let_r_rule_arg _, letrule.update_dl_let_r_rule _),
    new RuleWrapper("let left", Set(Maingoaltype), letrule.dl_let_l_test _, letrule.dl_let_l_rule _,
                    letrule.dl_let_l_test_arg _, letrule.dl_let_l_rule_arg _, letrule.update_dl_let_l_rule _),
    new RuleWrapper("vardecls right", Set(Maingoaltype), vardeclsrule.vardecls_r_test _, vardeclsrule.vardecls_r_rule _,
                    vardeclsrule.vardecls_r_test_arg _, vardeclsrule.vardecls_r_rule_arg _, vardeclsrule.update_vardecls_rule _),
    new RuleWrapper("vardecls left", Set(Maingoaltype), vardeclsrule.vardecls_l_test _, vardeclsrule.vardecls_l_rule _,
                    vardeclsrule.vardecls_l_test_arg _, vardeclsrule.vardecls_l_rule_arg _, vardeclsrule.update_vardecls_rule _),
    new RuleWrapper("invariant right", Set(Maingoaltype), invariantrule.invariant_r_test _, invariantrule.invariant_r_rule _,
                    invariantrule.invariant_r_test_arg _, invariantrule.invariant_r_rule_arg _, invariantrule.update_invariant_r_rule _),
    new RuleWrapper("loop right", Set(Maingoaltype), looprules.loop_r_test _, looprules.loop_r_rule _,
                    looprules.loop_r_test_arg _, looprules.loop_r_rule_arg _, looprules.update_loop_r_rule _),
    new RuleWrapper("loop left", Set(Maingoaltype), looprules.loop_l_test _, looprules.loop_l_rule _,
                    looprules.loop_l_test_arg _, looprules.loop_l_rule_arg _, looprules.update_loop_l_rule _),
    new RuleWrapper("loop unwind right", Set(Maingoaltype), looprules.loop_unwind_r_test _, looprules.loop_unwind_r_rule _,
                    looprules.loop_unwind_r_test_arg _, looprules.loop_unwind_r_rule_arg _, looprules.update_loop_unwind_r_rule _),
    new RuleWrapper("loop unwind left", Set(Maingoaltype), looprules.loop_unwind_l_test _, looprules.loop_unwind_l_rule _,
                    looprules.loop_unwind_l_test_arg _, looprules.loop_unwind_l_rule_arg _, looprules.update_loop_unwind_l_rule _),
    new RuleWrapper("loop exit right", Set(Maingoaltype), looprules.loop_exit_r_test _, looprules.loop_exit_r_rule _,
                    looprules.loop_exit_r_test_arg _, looprules.loop_exit_r_rule_arg _, looprules.update_loop_exit_r_rule _),
    new RuleWrapper("loop exit left", Set(Maingoaltype), looprules.loop_exit_l_test _, looprules.loop_exit_l_rule _,
                    looprules.loop_exit_l_test_arg _, looprules.loop_exit_l_rule_arg _, looprules.update_loop_exit_l_rule _),
    generic("execute while", execwhile.exec_while_rule_test _, execwhile.exec_while_rule _,
            execwhile.exec_while_rule_arg_test _, execwhile.exec_while_rule_arg _),
    generic("execute loop", execwhile.execute_loop_test _, execwhile.execute_loop_rule _,
            execwhile.execute_loop_arg_test _, execwhile.execute_loop_rule_arg _),
    generic("execute call", contractexecute.execute_call_test _, contractexecute.execute_call_rule _,
            contractexecute.execute_call_arg_test _, contractexecute.execute_call_rule_arg _),
    generic("contract call right", contractexecute.contract_call_r_test _, contractexecute.contract_call_r_rule _,
            contractexecute.contract_call_r_arg_test _, contractexecute.contract_call_r_rule_arg _),
    generic("contract call left", contractexecute.contract_call_l_test _, contractexecute.contract_call_l_rule _,
            contractexecute.contract_call_l_arg_test _, contractexecute.contract_call_l_rule_arg _),
    generic("all left", quants.all_l_test _, quants.all_l_rule _, quants.all_l_test_arg _, quants.all_l_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("all right", quants.all_r_test _, quants.all_r_rule _, quants.all_r_test_arg _, quants.all_r_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("exists left", quants.ex_l_test _, quants.ex_l_rule _, quants.ex_l_test_arg _, quants.ex_l_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("exists right", quants.ex_r_test _, quants.ex_r_rule _, quants.ex_r_test_arg _, quants.ex_r_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("expand left", quants.expand_l_test _, quants.expand_l_rule _, quants.expand_l_test_arg _, quants.expand_l_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("expand right", quants.expand_r_test _, quants.expand_r_rule _, quants.expand_r_test_arg _, quants.expand_r_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("choice left", quants.choice_l_test _, quants.choice_l_rule _, quants.choice_l_test_arg _, quants.choice_l_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    generic("choice right", quants.choice_r_test _, quants.choice_r_rule _, quants.choice_r_test_arg _, quants.choice_r_rule_arg _, Set(Maingoaltype, Sidegoaltype)),
    new RuleWrapper("apply lemma", Set(Maingoaltype, Sidegoaltype), lemma.apply_lemma_test _, lemma.apply_lemma_rule _,
                    lemma.apply_lemma_test_arg _, lemma.apply_lemma_rule_arg _, update_apply_lemma _),
    generic("structural induction", structure.structural_induction_test[Devinfo] _, structure.structural_induction_rule[Goalinfo, Testresult] _,
            structure.structural_induction_test_arg _, structure.structural_induction_rule_arg[Goalinfo, Testresult] _, Set(Maingoaltype, Sidegoaltype)),
    generic("induction", inductionrule.induction_test _, inductionrule.induction_rule _,
            inductionrule.induction_test_arg _, inductionrule.induction_rule_arg _),
    generic("apply induction", inductionrule.apply_induction_test _, inductionrule.apply_induction_rule _,
            inductionrule.apply_induction_test_arg _, inductionrule.apply_induction_rule_arg _),
    generic("VD induction", vdinduction.vdinduction_test _, vdinduction.vdinduction_rule _,
            vdinduction.vdinduction_test_arg _, vdinduction.vdinduction_rule_arg _),
    generic("apply VD induction", vdinduction.apply_vdinduction_test _, vdinduction.apply_vdinduction_rule _,
            vdinduction.apply_vdinduction_test_arg _, vdinduction.apply_vdinduction_rule_arg _),
    generic("weaken VD induction", vdinduction.weaken_vdinduction_test _, vdinduction.weaken_vdinduction_rule _,
            vdinduction.weaken_vdinduction_test_arg _, vdinduction.weaken_vdinduction_rule_arg _),
    generic("assign right", assignrule.assign_r_test[Goalinfo, Devinfo] _, assignrule.assign_r_rule[Goalinfo] _,
            assignrule.assign_r_arg_test[Goalinfo, Devinfo] _, assignrule.assign_r_rule_arg[Goalinfo] _),
    generic("assign left", assignrule.assign_l_test[Goalinfo, Devinfo] _, assignrule.assign_l_rule[Goalinfo] _,
            assignrule.assign_l_arg_test[Goalinfo, Devinfo] _, assignrule.assign_l_rule_arg[Goalinfo] _),
    new RuleWrapper("cut formula", Set(Maingoaltype), namedrules.cut_formula_test _, namedrules.cut_formula_rule _,
                    namedrules.cut_formula_test_arg _, namedrules.cut_formula_rule_arg _, namedrules.update_cut_formula _),
    new RuleWrapper("weakening", Set(Maingoaltype), namedrules.weakening_test _, namedrules.weakening_rule _,
                    namedrules.weakening_test_arg _, namedrules.weakening_rule_arg _, namedrules.update_weakening _),
    new RuleWrapper("simplifier", Set(Maingoaltype, Sidegoaltype), namedrules.simplifier_test _, namedrules.simplifier_rule _,
                    namedrules.simplifier_test_arg _, namedrules.simplifier_rule_arg _, namedrules.update_simplifier _),
    new RuleWrapper("insert lemma", Set(Maingoaltype, Sidegoaltype), insertlemmarule.insert_lemma_test _, insertlemmarule.insert_lemma_rule _,
                    insertlemmarule.insert_lemma_test_arg _, insertlemmarule.insert_lemma_rule_arg _, insertlemmarule.update_insert_lemma _),
    new RuleWrapper("insert elim lemma", Set(Maingoaltype, Sidegoaltype), insertlemmarule.insert_lemma_test _, insertlemmarule.insert_lemma_rule _,
                    insertlemmarule.insert_elim_lemma_test_arg _, insertlemmarule.insert_elim_lemma_rule_arg _, insertlemmarule.update_insert_lemma _),
    new RuleWrapper("constructor cut", Set(Maingoaltype), constructorcutrule.constructor_cut_test _, constructorcutrule.constructor_cut_rule _,
                    constructorcutrule.constructor_cut_test_arg _, constructorcutrule.constructor_cut_rule_arg _,
                    constructorcutrule.update_constructor_cut_rule _),
    annotationRule.annotation_rule(true), annotationRule.annotation_rule(false),
    InsertGivenProgramLemmaRule,
    kiv.smt.RuleSMT, kiv.smt.RuleQE, kiv.smt.RuleDebug
  ) ::: proprules.propositional_rules ::: predrules.closing_rules

  /** A rule on main goals whose goal infos are updated generically (the formula it changed gets a fresh info). */
  private def generic(name : String, test : (Seq, Goalinfo, Devinfo) => Testresult, rule : (Seq, Goalinfo, Testresult, Devinfo) => Ruleresult,
                      test_arg : (Seq, Goalinfo, Devinfo, Rulearg) => Testresult,
                      rule_arg : (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Ruleresult,
                      goaltypes : Set[Goaltype] = Set(Maingoaltype)) : Anyrule =
    // goaltypes defaults to main goals only, so an entry that omits it, as most generic calls
    // above do, is never offered on side goals. The update step is always
    // RuleGenerator.generic_update_fun. A rule whose premises need their goal infos set in another
    // way, such as "cut formula" with its two premises or "weakening" with its dropped positions,
    // is built with RuleWrapper directly above, with its own update function. Keep this in mind
    // when moving an entry between the two forms.
    new RuleWrapper(name, goaltypes, test, rule, test_arg, rule_arg, RuleGenerator.generic_update_fun _)

  /**
   * The infos of the premises of "apply lemma": the lemma as stored is a lemma goal (of the base's
   * lemma, or of the specification's), as an inserted program lemma's; then the precondition and the goal.
   */
  private def update_apply_lemma(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] =
    // The tree is passed on unchanged, and only the recorded rest argument is translated into the
    // form update_insert_program_lemma takes. As a result, the premises of "apply lemma" get their
    // goal infos by the same code as those of an inserted program lemma. A change to the shape of
    // Lemrestarg or Speclemrestarg must be matched here, or the update fails.
    goalinfo.update_insert_program_lemma(tree, restarg match {
      // A lemma of the theorem base: only its name is used, turned into one goal info by
      // Goalinfo.lemma_goalinfo, and the second field is ignored. For example, Lemrestarg("l", x)
      // becomes Ginfosrestarg(List(Goalinfo.lemma_goalinfo("l"))), whatever x is.
      case Lemrestarg(name, _) => Ginfosrestarg(List(Goalinfo.lemma_goalinfo(name)))
      // A lemma of a specification: its gti is handed on as it is, with an empty list as the first
      // argument, so no goal info of a base lemma is supplied beside it.
      case Speclemrestarg(gti) => Ginfosspeclemrestarg(Nil, gti)
      // Any other rest argument makes the update fail. The rule result of "apply lemma" therefore
      // has to carry one of the two lemma forms matched above, or updating its premises' goal
      // infos stops here.
      case _ => fail()
    })

  /** The rule of the name in the rules; fails if there is none. */
  def get_rule(name : String, rules : List[Anyrule]) : Anyrule = rules.find(_.name == name).getOrElse(fail())

  /** The table holds one rule per name, so the choice of the rules for partial functions does not change the rule found. */
  def get_rule(name : String, rules : List[Anyrule], usepartialrulesp : Boolean) : Anyrule = get_rule(name, rules)
}
