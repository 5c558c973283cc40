package kiv.rule

import kiv.expr.{Expr, Xov, exprconstrs, formulafct, substrepl, variables}
import kiv.kivstate.Devinfo
import kiv.prog.{Vdecl, progfct}
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.util.primitive._

/**
 * The rules "vardecls left" and "vardecls right" on a block of local variables, let x = t, y in p:
 * the let rules for total functions (the symbolic execution uses them when the partial rules are
 * off), so the terms need no definedness condition. The declared variables get new names where
 * needed as in the let rules, the ones with a value an equation, the random ones are quantified
 * where they stay free.
 */
object vardeclsrule {

  import RuleGenerator._

  def modify_vardecls_fun(leftp : Boolean)(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[(Expr, List[Xov], List[Xov])] = {
    val alpha = phi.prog
    val (vds, rvds) = divide((v : Vdecl) => v.vardeclp, alpha.vdl)
    val vs = vds.map(_.vari)
    val declvs = vs ::: rvds.map(_.vari)
    val newdeclvs = variables.get_new_static_vars_if_needed(declvs,
                                                            detunion(detunion(phi.vars_fma, restseq.variables), declvs), devinfo)
    val newrvs = newdeclvs.drop(vs.length)
    val rents = substrepl.replace_exprs(vds.map(_.term), declvs, newdeclvs, false)
    val eqcon = formulafct.mk_conjunction(formulafct.mk_equation(vs, rents))
    val rest_phi = progfct.mkcprogfma(phi, alpha.prog, phi.fma.replace(declvs, newdeclvs, false))
    val random_vars = detintersection(rest_phi.free, newrvs)
    val new_phi = if (random_vars.nonEmpty && phi.diap != leftp)
                    if (phi.diap) exprconstrs.mkex(random_vars, rest_phi) else exprconstrs.mkall(random_vars, rest_phi)
                  else rest_phi
    if (leftp && !phi.boxp) List((formulafct.mk_t_f_con(eqcon, new_phi), declvs, newdeclvs))
    else List((formulafct.mk_t_f_imp(eqcon, new_phi), declvs, newdeclvs))
  }

  def vardecls_pred(phi : Expr, devinfo : Devinfo) : Boolean = phi.progfmap && phi.prog.vblockp

  def vardecls_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    gen_test_left(vardecls_pred)(seq, goalinfo, devinfo)
  def vardecls_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    gen_test_right(vardecls_pred)(seq, goalinfo, devinfo)
  def vardecls_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =
    gen_test_arg_left(vardecls_pred)(seq, goalinfo, devinfo, rulearg)
  def vardecls_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, rulearg : Rulearg) : Testresult =
    gen_test_arg_right(vardecls_pred)(seq, goalinfo, devinfo, rulearg)
  def vardecls_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
    gen_rule_rename_arg(Leftloc, "vardecls left", modify_vardecls_fun(true))(seq, goalinfo, testresult, devinfo, rulearg)
  def vardecls_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo, rulearg : Rulearg) : Ruleresult =
    gen_rule_rename_arg(Rightloc, "vardecls right", modify_vardecls_fun(false))(seq, goalinfo, testresult, devinfo, rulearg)
  def vardecls_l_rule(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo) : Ruleresult =
    gen_rule_left("vardecls left", vardecls_pred, vardecls_l_rule_arg)(seq, goalinfo, testresult, devinfo)
  def vardecls_r_rule(seq : Seq, goalinfo : Goalinfo, testresult : Testresult, devinfo : Devinfo) : Ruleresult =
    gen_rule_right("vardecls right", vardecls_pred, vardecls_r_rule_arg)(seq, goalinfo, testresult, devinfo)
  def update_vardecls_rule(tree : Tree, goalinfo : Goalinfo, rulerestarg : Rulerestarg) : List[Goalinfo] =
    generic_update_fun(tree, goalinfo, rulerestarg)
}
