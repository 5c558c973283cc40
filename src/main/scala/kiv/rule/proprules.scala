package kiv.rule

import kiv.expr.Expr
import kiv.proof.{Fmainfo, Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.{fail, orl}

/**
 * The switch rules: they move the formula at the position of the argument to the front of its
 * side, so that rules and heuristics working on the first formula reach it.
 */
object proprules {

  private def switch_test_arg[D](loc : Fmaloc)(seq : Seq, goalinfo : Goalinfo, devinfo : D, arg : Rulearg) : Testresult =
    if (arg.fmaposargp && arg.thefmapos.theloc == loc && orl({ seq.select_fpos(arg.thefmapos); true }, false))
      Oktestres
    else Notestres

  private def switch_rule_arg[D](loc : Fmaloc, name : String)
      (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : D, arg : Rulearg) : Ruleresult = {
    val fpos = arg.thefmapos
    val fma = seq.select_fpos(fpos)
    val rest = (if (loc.leftlocp) seq.ant else seq.suc).patch(fpos.thepos - 1, Nil, 1)
    val prem = if (loc.leftlocp) Seq(fma :: rest, seq.suc) else Seq(seq.ant, fma :: rest)
    Ruleresult(name, mkvtree(seq, List(prem), Text(name)), Refineredtype, arg, Fmaposrestarg(fpos), testres)
  }

  def switch_formula_left_test_arg[D](seq : Seq, goalinfo : Goalinfo, devinfo : D, arg : Rulearg) : Testresult =
    switch_test_arg(Leftloc)(seq, goalinfo, devinfo, arg)
  def switch_formula_right_test_arg[D](seq : Seq, goalinfo : Goalinfo, devinfo : D, arg : Rulearg) : Testresult =
    switch_test_arg(Rightloc)(seq, goalinfo, devinfo, arg)
  def switch_formula_left_rule_arg[D](seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : D, arg : Rulearg) : Ruleresult =
    switch_rule_arg(Leftloc, "switch formula left")(seq, goalinfo, testres, devinfo, arg)
  def switch_formula_right_rule_arg[D](seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : D, arg : Rulearg) : Ruleresult =
    switch_rule_arg(Rightloc, "switch formula right")(seq, goalinfo, testres, devinfo, arg)

  /** Whether the formula has a conditional term (if-then-else) in its first-order part, on which a case distinction can be made. */
  def good_for_cased_any_ite(phi : kiv.expr.Expr) : Boolean =
    !phi.progfmap && (phi.itep || (phi.app && phi.termlist.exists(good_for_cased_any_ite)))

  /*
   * The rules of the propositional connectives, as the propositional heuristics apply them by
   * name: on the formula at the position, or on the first formula of the side without one. The
   * formula is taken out and each premise gets the formulas of its parts in front of the
   * antecedent and the succedent (the new formulas with fresh infos, the others keep theirs).
   * The rotate rules move the first formula of a side to its end.
   */
  private def parts_rule(leftp : Boolean, name : String, test : Expr => Boolean, parts : Expr => List[(List[Expr], List[Expr])],
                         rotatep : Boolean = false) : RuleWrapper = {
    val loc = if (leftp) Leftloc else Rightloc
    def fpos_of(seq : Seq, arg : Rulearg) : Fmapos = {
      val fpos = if (arg.emptyargp) Fmapos(loc, 1) else if (arg.fmaposargp && arg.thefmapos.theloc == loc) arg.thefmapos else fail()
      if (fpos.thepos < 1 || fpos.thepos > (if (leftp) seq.ant else seq.suc).length || !test(seq.select_fpos(fpos))) fail()
      fpos
    }
    def test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : kiv.kivstate.Devinfo, arg : Rulearg) : Testresult =
      orl({ fpos_of(seq, arg); Oktestres }, Notestres)
    def rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : kiv.kivstate.Devinfo, arg : Rulearg) : Ruleresult = {
      val fpos = fpos_of(seq, arg)
      val phi = seq.select_fpos(fpos)
      def drop[A](l : List[A], inside : Boolean) = if (inside) l.patch(fpos.thepos - 1, Nil, 1) else l
      val (ant, suc) = (drop(seq.ant, leftp), drop(seq.suc, !leftp))
      val (antinfos, sucinfos) = (drop(goalinfo.antfmainfos, leftp), drop(goalinfo.sucfmainfos, !leftp))
      def fresh(l : List[Expr]) = l.map(_ => Fmainfo.default_fmainfo)
      val phiinfo = (if (leftp) goalinfo.antfmainfos else goalinfo.sucfmainfos).lift(fpos.thepos - 1).toList
      val prems_infos = if (rotatep) {
          if (leftp) List((Seq(ant :+ phi, suc), goalinfo.setAntfmainfos(antinfos ::: phiinfo)))
          else List((Seq(ant, suc :+ phi), goalinfo.setSucfmainfos(sucinfos ::: phiinfo)))
        } else parts(phi).map { case (a, s) =>
          (Seq(a ::: ant, s ::: suc), goalinfo.setAntfmainfos(fresh(a) ::: antinfos).setSucfmainfos(fresh(s) ::: sucinfos)) }
      val prems = prems_infos.map(_._1)
      // the formula taken apart is no main formula any more
      def mainno(no : Int, inside : Boolean) = if (inside && fpos.thepos <= no) no - 1 else no
      val infos = prems_infos.map { case (prem, gi) =>
        gi.setAntmainfmano(mainno(gi.antmainfmano, leftp).min(prem.ant.length))
          .setSucmainfmano(mainno(gi.sucmainfmano, !leftp).min(prem.suc.length)) }
      Ruleresult(name, mkvtree(seq, prems, Text(name)), Refineredtype, arg, Newinfosrestarg(infos), testres)
    }
    new RuleWrapper(name, Set(kiv.proof.Maingoaltype, kiv.proof.Sidegoaltype),
                    (seq, goalinfo, devinfo) => test_arg(seq, goalinfo, devinfo, Emptyarg),
                    (seq, goalinfo, testres, devinfo) => rule_arg(seq, goalinfo, testres, devinfo, Emptyarg),
                    test_arg, rule_arg, (tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) => restarg.newrainfos)
  }

  def propositional_rules : List[Anyrule] = List(
    parts_rule(true, "conjunction left", _.conp, phi => List((List(phi.fma1, phi.fma2), Nil))),
    parts_rule(false, "conjunction right", _.conp, phi => List((Nil, List(phi.fma1)), (Nil, List(phi.fma2)))),
    parts_rule(true, "disjunction left", _.disp, phi => List((List(phi.fma1), Nil), (List(phi.fma2), Nil))),
    parts_rule(false, "disjunction right", _.disp, phi => List((Nil, List(phi.fma1, phi.fma2)))),
    parts_rule(true, "implication left", _.impp, phi => List((Nil, List(phi.fma1)), (List(phi.fma2), Nil))),
    parts_rule(false, "implication right", _.impp, phi => List((List(phi.fma1), List(phi.fma2)))),
    parts_rule(true, "negation left", _.negp, phi => List((Nil, List(phi.fma)))),
    parts_rule(false, "negation right", _.negp, phi => List((List(phi.fma), Nil))),
    parts_rule(true, "equivalence left", _.equivp, phi => List((List(phi.fma1, phi.fma2), Nil), (Nil, List(phi.fma1, phi.fma2)))),
    parts_rule(false, "equivalence right", _.equivp, phi => List((List(phi.fma1), List(phi.fma2)), (List(phi.fma2), List(phi.fma1)))),
    // the split heuristic asks for these on a conjunction or disjunction (split_good_test)
    parts_rule(true, "split left", _.split_good_test, phi =>
      if (phi.conp) List((List(phi.fma1, phi.fma2), Nil)) else List((List(phi.fma1), Nil), (List(phi.fma2), Nil))),
    parts_rule(false, "split right", _.split_good_test, phi =>
      if (phi.conp) List((Nil, List(phi.fma1)), (Nil, List(phi.fma2))) else List((Nil, List(phi.fma1, phi.fma2)))),
    parts_rule(true, "rotate left", _ => true, _ => Nil, true),
    parts_rule(false, "rotate right", _ => true, _ => Nil, true))
}
