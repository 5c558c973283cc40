package kiv.rule

import kiv.proof.{Goalinfo, Seq, Text}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.orl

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
}
