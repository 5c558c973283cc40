/*
 * Provides the temporal logic axiom rules that close a sequent Tlseq(env, phi). "ax true" applies
 * when phi is one of the conjuncts of env, and "ax false" applies when the negation of phi is one.
 * Each rule is a primitive rule built with param.pprimrule around a test function and then wrapped
 * as a Tlrule. prop_ax and prop_ax_fun combine the two rules, and the lemma helpers run
 * ax_true_fun as their optional follow-up step.
 */
package kiv.tl

import kiv.expr.Expr
import kiv.expr.exprfuns.mkneg
import kiv.mvmatch.{PatMatch, PatExpr, PatTlseq}
import kiv.signature.globalsig
import kiv.util.basicfuns
import kiv.tl.genrule.{r_set_name, primr_set_name}
import kiv.tl.operatorfct.{r_or2, rfun_or2, rfun_opt, primr_mlem_pre, primr_pmlem_pre}
 
 object ax {
/***** axioms and basic rules for temporal logic ******************************/
val ax_true0 = param.pprimrule("ax true", 
                               new PatTlseq(globalsig.envmv, globalsig.phimv), 
                               new PatTlseq(globalsig.envmv, globalsig.bool_true), 
                               param.mksparam_tst (new PatTlseq(globalsig.envmv, globalsig.phimv), ax_true_tst))

/**
 * The test runs as soon as the rule is asked for its applications, while applying the rule is
 * deferred inside the returned thunk under the rule's name.
 */
val ax_true = new Tlrule(ax_true0.primr_hash, ax_true0.primr_name, 
                           (state: Tlstate[Tlseq]) => {val rulearg = ax_true0.primr_testfunc(state)
                                     List((ax_true0.primr_name, () => ax_true0.primr_appfunc(state, rulearg)))})

val ax_false0 = param.pprimrule("ax false", 
                                new PatTlseq(globalsig.envmv, globalsig.phimv), 
                                new PatTlseq(globalsig.envmv, globalsig.bool_false), 
                                param.mksparam_tst (new PatTlseq(globalsig.envmv, globalsig.phimv), ax_false_tst))

val ax_false = new Tlrule(ax_false0.primr_hash, ax_false0.primr_name, 
                           (state: Tlstate[Tlseq]) => {val rulearg = ax_false0.primr_testfunc(state)
                                     List((ax_false0.primr_name, () => ax_false0.primr_appfunc(state, rulearg)))})

/**
 * Combines both axioms with r_or2 and names the combined rule "ax".
 */
val prop_ax = r_set_name("ax",r_or2 (ax_true, ax_false) )

def prop_ax_fun(state: Tlstate[Tlseq]): Tlstate[Tlseq] =  rfun_or2(ax_true_fun, ax_false_fun)(state)

/**
 * Walks the conjunction tree of env and compares each leaf with phi using ==. For example, with
 * env = a ∧ (b ∧ c) and phi = c, a fails, then b fails, then c matches.
 */
def  member_con (phi: Expr, env: Expr): Boolean =
  if (!env.conp)  phi==env
  else member_con(phi, env.fma1) || member_con(phi, env.fma2)

/**
 * A goal that is literally true or false is rejected by throwing basicfuns.fail rather than by
 * returning false.
 */
def ax_true_tst (in: Tlseq) =
  in match { case Tlseq(env,phi) =>
     if (phi.falsep || phi.truep) throw basicfuns.fail
     else member_con(phi,env) }

def ax_true_fun (state: Tlstate[Tlseq]): Tlstate[Tlseq] = {
  val rulearg = ax_true0.primr_testfunc(state)
  val rulestate = ax_true0.primr_appfunc(state,rulearg)
  rulestate
}

/**
 * Builds a named lemma rule whose follow-up is rfun_opt(ax_true_fun), so ax true is attempted
 * after the lemma step.
 */
def ax_primmlem_pre (name: String, lem: PatExpr) =
  primr_set_name(name, primr_mlem_pre (name, lem, rfun_opt(ax_true_fun)))
def ax_primpmlem_pre (name: String, lem: PatExpr, sparam:(Tlstate[List[PatMatch]] => (() => Tlstate[List[PatMatch]]))) =
  primr_set_name(name, primr_pmlem_pre (name, lem, sparam, rfun_opt(ax_true_fun)))

/**
 * Like ax_true_tst, but it looks in env for the negation of phi built by mkneg.
 */
def ax_false_tst (in: Tlseq) =
  in match { case Tlseq(env,phi) =>
     if (phi.falsep || phi.truep) throw basicfuns.fail
     else member_con(mkneg(phi),env) }

def ax_false_fun (state: Tlstate[Tlseq]): Tlstate[Tlseq] = {
  val rulearg = ax_false0.primr_testfunc(state)
  val rulestate = ax_false0.primr_appfunc(state,rulearg)
  rulestate
}

};
