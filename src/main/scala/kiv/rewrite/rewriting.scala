package kiv.rewrite

import kiv.expr.{Ap, Expr}
import kiv.simplifier._

/** Rewriting a term with the rewrite rules of the current simplifier run. */
object rewriting {
  /** The rules stored in a continuation of a rule net. */
  def cont_rules(cont : Cont) : List[Anysimpl] = cont match {
    case Simplcont(rules) => rules
    case Mtermcont(mt) => mterm_rules(mt)
  }

  def mterm_rules(mt : Mterm) : List[Anysimpl] =
    mt.mtermops.flatMap(p => cont_rules(p._2)) ::: mt.mtermvars.flatMap(p => cont_rules(p._2)) :::
      mt.mtermaps.flatMap(p => mterm_rules(p._2))

  /**
   * fct applied to args in n levels of application (its first arguments innermost; the constant
   * itself for n = 0), rewritten by the first rule of fct whose left side matches and whose side
   * formulas and conditions hold (the rules are filed under the symbol: operations of one name share them); the rule
   * is recorded as used. null if no rule applies.
   */
  def apply_n(fct : Expr, n : Int, args : List[Expr], expenv : SimpExpEnv) : Expr = {
    val simpstuff = globalsimpopts.simp_simpstuff
    val conts = if (simpstuff == null || !fct.anyopp) None
                else simpstuff.dsimplist.rewrite.find(_._1.rwsym == fct.rwsym).flatMap(_._2.lift((n max 1) - 1))
    if (conts.isEmpty) return null
    def mk(f : Expr, k : Int, rest : List[Expr]) : Expr =
      if (k == 0) f else { val m = f.typ.typelist.length; mk(Ap(f, rest.take(m)), k - 1, rest.drop(m)) }
    val term = mk(fct, n, args)
    for (rule <- cont_rules(conts.get)) {
      val subst = try rule.predcomplexfma.acmtch_expr(term, Nil) catch { case kiv.basic.Failure => null }
      if (subst != null) {
        val instvars =
          if (rule.conditionlist.isEmpty)
            rewloops.fun_sidefmatest_noconds(subst, rule.anteqlist, rule.antpredlist, rule.suceqlist, rule.sucpredlist,
                                             rule.extravarlist, expenv, rule)
          else rewloops.fun_sidefmatest_conds(subst, rule.anteqlist, rule.antpredlist, rule.suceqlist, rule.sucpredlist,
                                              rule.extravarlist, rule.anteqlist, rule.antpredlist, rule.suceqlist,
                                              rule.sucpredlist, rule.conditionlist, expenv, rule)
        if (instvars != null) {
          expenv.env_used.pushur(rule.csimprule)
          return rule.predsimplfma.subst(subst.map(_._1) ::: rule.extravarlist, subst.map(_._2) ::: instvars, false, false)
        }
      }
    }
    null
  }
}
