/*
 * Implements the "jif" proof rule for formulas whose program is a Java if-statement with a basic
 * boolean test. is_jif_fma decides whether a formula qualifies and jif_subst turns it into
 * replacement goals. The remaining methods plug both into RuleGenerator's generic test, rule and
 * goal-update entry points.
 */
package kiv.java

import kiv.expr.Expr
import kiv.expr.exprfuns.mkneg
import kiv.java.jk.{jjump_goal, jnormal_test}
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.prog.progconstrs
import kiv.prog.progfct.mkprogsfma
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{RuleGenerator, Rulearg, Ruleresult, Rulerestarg, Testresult}
import kiv.util.basicfuns
import kiv.util.basicfuns.orl


/*****************************************************/
/* Rule generator jif                                */
/*****************************************************/

object conditional {
  def is_jif_fma(phi : Expr, unit_info : Unitinfo) : Boolean = {
    // Each failed check ends in basicfuns.fail, which orl turns into the result false.
    orl({
      if (phi.progfmap) {
        val ju = phi.prog
        if (ju.javaunitp) {
          val stm = ju.jkstatement
          if (stm.jkifp) {
            val e = stm.jkexpr
            // Only a basic boolean expression qualifies, which jif_subst relies on when it calls
            // get_basic_jexpr.
            e.is_basic_jexpr && e.jktype == jk.boolean_jktype
          } else basicfuns.fail
        } else basicfuns.fail
      } else basicfuns.fail
    }, false)
  }//is_jif_fma

  def jif_subst(phi : Expr, fmas : List[Expr], unit_info : Unitinfo) : List[(List[Expr], Expr)] = {
    val stm = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations
    val options = unit_info.unitinfosysinfo.sysoptions
    val rest_fma = phi.fma

    // Variables found from phi and the other formulas, handed to the normalization of both
    // branches.
    val bad_vars = jk.jkbadvars(phi, fmas)

    val e = stm.jkexpr
    val the_test = e.get_basic_jexpr
    val the_test1 = jk.jv2val(the_test, "bool")
    val pos_stm = stm.jkstm1
    val neg_stm = stm.jkstm2
    // Both branch units keep the original s and type declarations, so only the statement differs.
    val pos_ju = progconstrs.mkjavaunit(s, tds, pos_stm)
    val neg_ju = progconstrs.mkjavaunit(s, tds, neg_stm)

    val pos_jus = pos_ju.normalize_javaunit(bad_vars, options)
    val neg_jus = neg_ju.normalize_javaunit(bad_vars, options)

    val pos_phi = mkprogsfma(phi, pos_jus, rest_fma)
    val neg_phi = mkprogsfma(phi, neg_jus, rest_fma)

    // Three goals result: the jump case for the rest formula, then one goal per branch, premised
    // on normal state plus the test or its negation.
    List( jjump_goal(s, rest_fma),
          (List(jnormal_test(s), the_test1),        pos_phi),
          (List(jnormal_test(s), mkneg(the_test1)), neg_phi) )
  } //jif_subst

  def update_jif(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo] = {
    x1.update_generic(x0, x2)
  }

  def jif_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg): Testresult = {
    RuleGenerator.generic_test_arg(is_jif_fma)(x0, x1, x2, x3)
  }

  def jif_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo): Testresult = {
    RuleGenerator.generic_test(is_jif_fma)(x0, x1, x2)
  }

  def jif_rule_arg(x0 : Seq, x1 : Goalinfo,
                     x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult = {
    RuleGenerator.genericx_rule_arg("jif", jif_subst)(x0, x1, x2, x3, x4)
  }

  def jif_rule(x0 : Seq, x1 : Goalinfo,
               x2 : Testresult, x3 : Devinfo) : Ruleresult = {
    // Applicability and goal construction are both passed in, under the rule name "jif".
    RuleGenerator.genericx_rule("jif", is_jif_fma _, jif_subst _)(x0, x1, x2, x3)
  }

}//conditional
