package kiv.rule

import kiv.expr.{Expr, Xov}
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.proof.{Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.{fail, orl}

/**
 * Builders of the five functions of a rule that works on one formula of a side: the test, the
 * test with an argument, the rule, the rule with an argument and the update of the goal infos.
 * D is the state the rule is run in; the builders only hand it on.
 */
object RuleGenerator {

  private def side(loc : Fmaloc, seq : Seq) : List[Expr] = if (loc.leftlocp) seq.ant else seq.suc

  /** The sequent without the formula at the position. */
  private def restseq(fpos : Fmapos, seq : Seq) : Seq =
    if (fpos.theloc.leftlocp) Seq(seq.ant.patch(fpos.thepos - 1, Nil, 1), seq.suc)
    else Seq(seq.ant, seq.suc.patch(fpos.thepos - 1, Nil, 1))

  /** The position of the first formula of the side that satisfies the test; fails if there is none. */
  private def first_pos(loc : Fmaloc, seq : Seq, test : Expr => Boolean) : Fmapos = {
    val i = side(loc, seq).indexWhere(test)
    if (i < 0) fail() else Fmapos(loc, i + 1)
  }

  /**
   * The position the argument points to, if it is a formula position on the side; no argument
   * means the first formula of the side, as the rules of the parts take it (conditional, chooserule).
   */
  private def arg_fpos(loc : Fmaloc, seq : Seq, arg : Rulearg) : Fmapos = {
    val fpos = if (arg.emptyargp) Fmapos(loc, 1) else if (arg.fmaposargp && arg.thefmapos.theloc == loc) arg.thefmapos else fail()
    if (fpos.thepos < 1 || fpos.thepos > side(loc, seq).length) fail() else fpos
  }

  /** The formula the argument points to. */
  private def arg_fma(loc : Fmaloc, seq : Seq, arg : Rulearg) : Expr = seq.select_fpos(arg_fpos(loc, seq, arg))

  private def gen_test[D](loc : Fmaloc, pred : (Expr, D) => Boolean) : (Seq, Goalinfo, D) => Testresult =
    (seq, goalinfo, devinfo) => if (side(loc, seq).exists(pred(_, devinfo))) Oktestres else Notestres
  def gen_test_left[D](pred : (Expr, D) => Boolean) = gen_test(Leftloc, pred)
  def gen_test_right[D](pred : (Expr, D) => Boolean) = gen_test(Rightloc, pred)

  private def gen_test_arg[D](loc : Fmaloc, pred : (Expr, D) => Boolean) : (Seq, Goalinfo, D, Rulearg) => Testresult =
    (seq, goalinfo, devinfo, arg) =>
      if (orl(pred(arg_fma(loc, seq, arg), devinfo), false)) Oktestres else Notestres
  def gen_test_arg_left[D](pred : (Expr, D) => Boolean) = gen_test_arg(Leftloc, pred)
  def gen_test_arg_right[D](pred : (Expr, D) => Boolean) = gen_test_arg(Rightloc, pred)

  /** The tests of rules whose test on a formula gives the test result itself. */
  private def gen_test_testres[D](loc : Fmaloc, pred : (Expr, Seq, Goalinfo, D) => Testresult) : (Seq, Goalinfo, D) => Testresult =
    (seq, goalinfo, devinfo) =>
      side(loc, seq).iterator.map(pred(_, seq, goalinfo, devinfo)).find(!_.notestresp).getOrElse(Notestres)
  def gen_test_left_testres[D](pred : (Expr, Seq, Goalinfo, D) => Testresult) = gen_test_testres(Leftloc, pred)
  def gen_test_right_testres[D](pred : (Expr, Seq, Goalinfo, D) => Testresult) = gen_test_testres(Rightloc, pred)

  private def gen_test_arg_testres[D](loc : Fmaloc, pred : (Expr, Seq, Goalinfo, D) => Testresult)
      : (Seq, Goalinfo, D, Rulearg) => Testresult =
    (seq, goalinfo, devinfo, arg) => orl(pred(arg_fma(loc, seq, arg), seq, goalinfo, devinfo), Notestres)
  def gen_test_arg_left_testres[D](pred : (Expr, Seq, Goalinfo, D) => Testresult) = gen_test_arg_testres(Leftloc, pred)
  def gen_test_arg_right_testres[D](pred : (Expr, Seq, Goalinfo, D) => Testresult) = gen_test_arg_testres(Rightloc, pred)

  /** The rule without argument applies the rule with argument to the first formula that fits. */
  private def gen_rule[D](loc : Fmaloc, pred : (Expr, D) => Boolean, rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult)
      : (Seq, Goalinfo, Testresult, D) => Ruleresult =
    (seq, goalinfo, testres, devinfo) =>
      rule_arg(seq, goalinfo, testres, devinfo, Fmaposarg(first_pos(loc, seq, pred(_, devinfo))))
  def gen_rule_left[D](name : String, pred : (Expr, D) => Boolean, rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult) =
    gen_rule(Leftloc, pred, rule_arg)
  def gen_rule_right[D](name : String, pred : (Expr, D) => Boolean, rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult) =
    gen_rule(Rightloc, pred, rule_arg)

  private def gen_rule_testres[D](loc : Fmaloc, pred : (Expr, Seq, Goalinfo, D) => Testresult,
                                  rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult)
      : (Seq, Goalinfo, Testresult, D) => Ruleresult =
    (seq, goalinfo, testres, devinfo) => {
      val found = side(loc, seq).iterator.zipWithIndex.map(x => (pred(x._1, seq, goalinfo, devinfo), x._2))
                    .find(!_._1.notestresp).getOrElse(fail())
      rule_arg(seq, goalinfo, found._1, devinfo, Fmaposarg(Fmapos(loc, found._2 + 1)))
    }
  def gen_rule_left_testres[D](name : String, pred : (Expr, Seq, Goalinfo, D) => Testresult,
                               rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult) =
    gen_rule_testres(Leftloc, pred, rule_arg)
  def gen_rule_right_testres[D](name : String, pred : (Expr, Seq, Goalinfo, D) => Testresult,
                                rule_arg : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult) =
    gen_rule_testres(Rightloc, pred, rule_arg)

  /**
   * The rule with argument replaces the formula at the position by each formula the modify
   * function gives, one premise each; no formula closes the goal.
   */
  private def gen_rule_arg[D](loc : Fmaloc, name : String, modify : (Expr, Seq, D) => List[Expr])
      : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult =
    (seq, goalinfo, testres, devinfo, arg) => {
      val fpos = arg_fpos(loc, seq, arg)
      val phi = seq.select_fpos(fpos)
      val prems = modify(phi, restseq(fpos, seq), devinfo).map(seq.repl(fpos, _))
      Ruleresult(name, mkvtree(seq, prems, Text(name)), Refineredtype, arg, Fmaposrestarg(fpos), testres)
    }
  def gen_l_rule_arg[D](name : String, modify : (Expr, Seq, D) => List[Expr]) = gen_rule_arg(Leftloc, name, modify)
  def gen_r_rule_arg[D](name : String, modify : (Expr, Seq, D) => List[Expr]) = gen_rule_arg(Rightloc, name, modify)

  /**
   * Like the rule with argument, for modify functions that rename variables: each new formula
   * comes with the variables renamed and their new names; the update gets those of the first.
   */
  def gen_rule_rename_arg[D](loc : Fmaloc, name : String, modify : (Expr, Seq, D) => List[(Expr, List[Xov], List[Xov])])
      : (Seq, Goalinfo, Testresult, D, Rulearg) => Ruleresult =
    (seq, goalinfo, testres, devinfo, arg) => {
      val fpos = arg_fpos(loc, seq, arg)
      val phi = seq.select_fpos(fpos)
      val results = modify(phi, restseq(fpos, seq), devinfo)
      val prems = results.map(x => seq.repl(fpos, x._1))
      val ren = results.headOption.map(x => (x._2, x._3)).getOrElse((Nil, Nil))
      Ruleresult(name, mkvtree(seq, prems, Text(name)), Refineredtype, arg, Asgrenrestarg(fpos, ren), testres)
    }

  /*
   * The rules of program formulas: the test asks the predicate of the formula and the unit's
   * info. The substitution gives for each premise the formulas to assume (put in front of the
   * antecedent) and the formula that replaces the one at the position; it gets the other
   * formulas of the sequent.
   */
  def generic_test(pred : (Expr, Unitinfo) => Boolean)(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (seq.fmas.exists(pred(_, devinfo.devinfounitinfo))) Oktestres else Notestres
  def generic_test_arg(pred : (Expr, Unitinfo) => Boolean)(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if (arg.fmaposargp && pred(seq.select_fpos(arg.thefmapos), devinfo.devinfounitinfo)) Oktestres else Notestres

  def generic_test(pred : (Expr, Unitinfo) => Boolean, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo)(implicit d : DummyImplicit) : Testresult =
    generic_test(pred)(seq, goalinfo, devinfo)
  def generic_test_arg(pred : (Expr, Unitinfo) => Boolean, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg)(implicit d : DummyImplicit) : Testresult =
    generic_test_arg(pred)(seq, goalinfo, devinfo, arg)
  /** The test of a rule for formulas on both sides: the predicate gets whether the formula is in the antecedent. */
  def genericx_test(pred : (Boolean, Expr) => Boolean)(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (seq.ant.exists(pred(true, _)) || seq.suc.exists(pred(false, _))) Oktestres else Notestres

  /**
   * The premises for the formula at the position, removed from the sequent (rest_ant, rest_suc):
   * for each pair the assumptions in front of the antecedent and the new formula at the position.
   */
  def make_new_goals(eqs_phis : List[(List[Expr], Expr)], fpos : Fmapos, rest_ant : List[Expr], rest_suc : List[Expr]) : List[Seq] =
    eqs_phis.map { case (hyps, psi) =>
      def ins(fmas : List[Expr]) = fmas.take(fpos.thepos - 1) ::: psi :: fmas.drop(fpos.thepos - 1)
      if (fpos.theloc.leftlocp) Seq(hyps ::: ins(rest_ant), rest_suc) else Seq(hyps ::: rest_ant, ins(rest_suc))
    }

  def genericx_rule_arg_pos(name : String, subst : (Expr, Fmapos, List[Expr], Unitinfo) => List[(List[Expr], Expr)])
                           (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val fpos = arg.thefmapos
    val (phi, rest_ant, rest_suc) = fpos.get_fma_and_rest(seq)
    val prems = make_new_goals(subst(phi, fpos, rest_ant ::: rest_suc, devinfo.devinfounitinfo), fpos, rest_ant, rest_suc)
    Ruleresult(name, mkvtree(seq, prems, Text(name)), Refineredtype, arg, Fmaposrestarg(fpos), testres)
  }
  def genericx_rule_arg_pos(name : String, subst : (Expr, Fmapos, List[Expr], Unitinfo) => List[(List[Expr], Expr)],
                            seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg)(implicit d : DummyImplicit) : Ruleresult =
    genericx_rule_arg_pos(name, subst)(seq, goalinfo, testres, devinfo, arg)
  def genericx_rule_arg(name : String, subst : (Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)]) : (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Ruleresult =
    genericx_rule_arg_pos(name, (phi : Expr, _ : Fmapos, fmas : List[Expr], ui : Unitinfo) => subst(phi, fmas, ui)) _

  /** The rule without argument applies to the first formula (antecedent first) the predicate holds for. */
  def genericx_rule_pos(name : String, pred : (Expr, Unitinfo) => Boolean,
                        subst : (Expr, Fmapos, List[Expr], Unitinfo) => List[(List[Expr], Expr)])
                       (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val fpos = seq.enumerate_fmas(pred(_, devinfo.devinfounitinfo)).headOption.getOrElse(fail())._2
    genericx_rule_arg_pos(name, subst)(seq, goalinfo, testres, devinfo, Fmaposarg(fpos))
  }
  def genericx_rule_pos(name : String, pred : (Expr, Unitinfo) => Boolean,
                        subst : (Expr, Fmapos, List[Expr], Unitinfo) => List[(List[Expr], Expr)],
                        seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo)(implicit d : DummyImplicit) : Ruleresult =
    genericx_rule_pos(name, pred, subst)(seq, goalinfo, testres, devinfo)
  def genericx_rule(name : String, pred : (Expr, Unitinfo) => Boolean, subst : (Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)])
      : (Seq, Goalinfo, Testresult, Devinfo) => Ruleresult =
    genericx_rule_pos(name, pred, (phi : Expr, _ : Fmapos, fmas : List[Expr], ui : Unitinfo) => subst(phi, fmas, ui)) _

  def genericx_rule_arg(name : String) : ((Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)]) => (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Ruleresult =
    subst => genericx_rule_arg(name, subst)
  def genericx_rule(name : String) : ((Expr, Unitinfo) => Boolean) => ((Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)]) => (Seq, Goalinfo, Testresult, Devinfo) => Ruleresult =
    pred => subst => genericx_rule(name, pred, subst)

  def genericx_rule_arg(name : String, subst : (Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)],
                        seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =
    genericx_rule_arg(name, subst)(seq, goalinfo, testres, devinfo, arg)
  def genericx_rule(name : String, pred : (Expr, Unitinfo) => Boolean, subst : (Expr, List[Expr], Unitinfo) => List[(List[Expr], Expr)],
                    seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult =
    genericx_rule(name, pred, subst)(seq, goalinfo, testres, devinfo)

  def generic_update_fun(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] =
    goalinfo.update_generic(tree, restarg)

  /**
   * Whether the simplifier proves the formula from the goal's antecedent without its main
   * formulas and induction hypothesis (from nothing if the formula has no variables). Notestres if
   * the logic test option is off or the simplifier does not prove it.
   */
  def logic_test_uniform(phi : Expr, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, quietp : Boolean) : Testresult = {
    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    val no = if (goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
    val context = if (phi.variables_expr.isEmpty) Nil else seq.ant.drop(no)
    val forwardinfo = kiv.simplifier.Forwardsimpinfo(simpstuff.forwardrules, orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil))
    if (!sysinfo.sysoptions.logictestp) Notestres
    else orl(kiv.simplifier.plsimplifier.logic_test(Seq(context, Nil), phi, simpstuff, sysinfo.sysoptions, forwardinfo, quietp), Notestres)
  }
}
