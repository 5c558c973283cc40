/*
 * Provides three proof rules for formulas whose program is a Java unit: jblock, jlabel and
 * jlocalclassstm. Each rule has a recognizer, a substitution that returns (preconditions, new
 * formula) pairs, and test, rule and update wrappers that pass these to the generic RuleGenerator
 * and Goalinfo machinery. jblock splits a block into one Java unit per statement. jlabel removes a
 * label and adds jump targets for labelled break and continue. jlocalclassstm drops the local
 * class statement and keeps the rest formula.
 */
package kiv.java

import kiv.expr.Expr
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.printer.prettyprint
import kiv.prog.{progconstrs, progfct}
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.util.{basicfuns, primitive, string}
import kiv.util.basicfuns.orl

trait BlocksExpr {this: Expr =>
    def is_jblock_fma(unit_info: Unitinfo) : Boolean = orl(
      progfmap && prog.javaunitp && {
        val jp = prog.jkstatement
        // jkstms is evaluated only for its effect and its result is discarded, so this conjunct is
        // true whenever that call returns.
        jp.jkblockp && { jp.jkstms; true }
      }, false)
}

object blocks {

  /**
   * Returns two pairs: the jump goal for s and rest_fma, then the normal-completion case, where
   * the block becomes a sequence of Java units, one per statement, all sharing s and tds.
   */
  def jblock_subst(phi: Expr, fmas: List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
    val blo = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations
    val rest_fma = phi.fma
    val stms = blo.jkstms

    val bad_vars = jk.jkbadvars(phi, fmas)
    // Only the statement list of the returned pair is used; the second component is ignored.
    val stms_vs = normalize.jblock_elim_decls(stms, bad_vars)
    val new_stms = stms_vs._1
    val jus = new_stms.map(stm => progconstrs.mkjavaunit(s, tds, stm))

    val new_phi = progfct.mkprogsfma(phi, jus, rest_fma)

    List(jk.jjump_goal(s, rest_fma), (List(jk.jnormal_test(s)), new_phi))
  }

  /**
   * Each update function in this object delegates unchanged to gi.update_generic.
   */
  def update_jblock(tree : Tree, gi : Goalinfo, rri : Rulerestarg) : List[Goalinfo] = gi.update_generic(tree, rri)

  /**
   * The test wrappers differ only in the recognizer they hand to RuleGenerator.
   */
  def jblock_test_arg(seq : Seq, gi : Goalinfo, devinfo: Devinfo, r : Rulearg) : Testresult = RuleGenerator.generic_test_arg((e : Expr, u : Unitinfo) => e.is_jblock_fma(u))(seq,gi,devinfo,r)

  def jblock_test(seq : Seq, gi : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test((e : Expr, u : Unitinfo) => e.is_jblock_fma(u))(seq,gi,devinfo)

  def jblock_rule_arg(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo, r : Rulearg) : Ruleresult =
    // The argument variant gets only the rule name and substitution, not the recognizer.
    RuleGenerator.genericx_rule_arg("jblock", jblock_subst)(seq, gi, ttr, devinfo, r)

  def jblock_rule(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jblock",(e : Expr, u : Unitinfo) => e.is_jblock_fma(u), jblock_subst)(seq,gi,ttr, devinfo)


  /**
   * Follows jkstm through consecutive labels, so for a: b: while(c) s it returns the while
   * statement.
   */
  def innermost_label_stm (jk_stm : Jkstatement) : Jkstatement = {
  var stm = jk_stm; while(stm.jklabelp) stm = stm.jkstm; stm
}

  /**
   * Lists labels outermost first, so a: b: s gives List(a, b); mkjklabels(List(a, b), s) rebuilds
   * a: b: s.
   */
  def nested_labels(jk_stm : Jkstatement) : List[Expr] = if (jk_stm.jklabelp) jk_stm.jklabel::nested_labels(jk_stm.jkstm)
  else List()

  def mkjklabels(labs : List[Expr], jk_stm : Jkstatement) : Jkstatement =
    if (labs == List()) jk_stm
    else JavaConstrs.mkjklabel(labs.head, mkjklabels(labs.tail, jk_stm))

  /**
   * Rejects labelled statements whose innermost labelled statement is an enhanced for.
   */
  def is_jlabel_fma[A](phi : Expr, unit_info : A) = orl(
  phi.progfmap && phi.prog.javaunitp && {
    val stm = phi.prog.jkstatement
    stm.jklabelp && !innermost_label_stm(stm).jkenhancedforp
  }, false)

  /**
   * Takes numstring of the label's first term; any failure is rethrown with a message that shows
   * the expression.
   */
  def jklabel_name(e : Expr) : String = try {e.termlist.head.numstring} catch {case e1 : Throwable =>
    throw basicfuns.kivrethrow(prettyprint.lformat("jklabel-name: called with ~A", e), e1)}

  /**
   * Builds a name from "contlab" that differs from the label names of the given break and continue
   * statements.
   */
  def get_new_label(all_lab_stms : List[Jkstatement]) : Expr = {
  val strs = all_lab_stms map (s => jklabel_name(s.jklabel))
  val new_str = string.get_new_name("contlab", strs)
  jk.labelname2jk(new_str)
}

  /**
   * Collects the break and continue statements themselves, not the labels, in source order,
   * descending through compound statements. Any statement kind not listed prints a message and
   * throws basicfuns.fail.
   */
  def get_all_labels(s : Jkstatement) : List[Jkstatement] =
    s match {case Jkblock(jkstms) => primitive.mk_append(jkstms.map(get_all_labels))
    case _ : Jklocvardeclstm => List()
    case _ : Jkexprstatement => List()
    case Jkif(_,jkstm1,jkstm2) => get_all_labels(jkstm1) ::: get_all_labels(jkstm2)
    case Jklabel(_, jkstm) => get_all_labels(jkstm)
    case Jkswitch(_,jkstm) => get_all_labels(jkstm)
    case _ : Jkswitchlabel => List()
    case Jkwhile(_,jkstm) => get_all_labels(jkstm)
    case Jkdo(jkstm,_) => get_all_labels(jkstm)
    case Jkfor(_,_,jkstm) => get_all_labels(jkstm)
    case Jkforinit(_,_,_,jkstm) => get_all_labels(jkstm)
    case _ : Jkbreak => List(s)
    case _ : Jkcontinue => List(s)
    case _ : Jkreturnexpr => List()
    case Jkreturn => List()
    case _ : Jkthrow => List()
    case Jktry(jkstm1,jkcatches,jkstm2) =>
      get_all_labels(jkstm1) ::: primitive.mk_append(jkcatches.map(c => get_all_labels(c.jkstm))) ::: get_all_labels(jkstm2)
    case Jkcatches(c) => primitive.mk_append(c.map(c => get_all_labels(c.jkstm)))
    case Jkfinally(jkstm) => get_all_labels(jkstm)
    case _ : Jkendfinally => List()
    case _ : Jkstatic => List()
    case _ : Jkendstatic => List()
    case _ : Jktarget => List()
    case _ : Jktargetexpr => List()
    case Jksyncstatement(_, jkblock) => get_all_labels(jkblock)
    case _ => println(prettyprint.lformat("get-all-labels: Unknown statement ~A", s)); throw basicfuns.fail}

  def has_continue_with_label(all_lab_stms : List[Jkstatement], the_lab : Expr) : Boolean =
    all_lab_stms.exists(s => (s.jkcontinuep && the_lab == s.jklabel))

  /**
   * A continue counts as empty when its label equals jk.empty_label; has_empty_break applies the
   * same test to break statements.
   */
  def has_empty_continue(all_lab_stms : List[Jkstatement]) : Boolean = {
  val elab = jk.empty_label
  all_lab_stms.exists(s => s.jkcontinuep && elab == s.jklabel)
}
  def has_empty_break(all_lab_stms : List[Jkstatement]) : Boolean = {
  val elab = jk.empty_label
  all_lab_stms.exists(s => s.jkbreakp && elab == s.jklabel)
}

  /**
   * For lab: body, a loop body containing continue lab is wrapped in a block that ends with a
   * continue target for lab. The result is simplified, and a break target for lab is appended
   * after it. The goals have the same shape as in jblock_subst.
   */
  def jlabel_subst(phi: Expr, fmas: List[Expr], unit_info: Unitinfo) : List[(List[Expr], Expr)] = {
    val stm = phi.prog.jkstatement
    val s = phi.prog.jkxov
    val tds = phi.prog.jktypedeclarations
    val options = unit_info.unitinfosysinfo.sysoptions
    val rest_fma = phi.fma

    val bad_vars = jk.jkbadvars(phi, fmas)
    val lab = stm.jklabel
    val body = stm.jkstm
    val lab_stms = get_all_labels(body)
    // Continue targets are added only for while, do, for and for-init loops.
    val cont_labp = (body.jkwhilep || body.jkdop || body.jkforp || body.jkforinitp) &&
      has_continue_with_label(lab_stms, lab)

    // a labelled continue in the loop body jumps to a target at the end of the body
    val new_body = if (!cont_labp) body
    else {
      val new_body_body = JavaConstrs.mkjkblock(List(body.jkstm, jk.jkcontinuetarget(lab)))
      body match {
        case Jkwhile(jkexpr, _) => JavaConstrs.mkjkwhile(jkexpr, new_body_body)
        case Jkdo(_, jkexpr) => JavaConstrs.mkjkdo(new_body_body, jkexpr)
        case Jkfor(jkexpr, jkexprs, _) => JavaConstrs.mkjkfor(jkexpr, jkexprs, new_body_body)
        // cont_labp guarantees one of the four loop kinds, so the remaining case is the for-init
        // loop.
        case _ => JavaConstrs.mkjkforinit(body.jkforinit, body.jkfortest, body.jkforupdate, new_body_body)
      }
    }

    // The break target placed after the statement is where break lab lands.
    val new_stms = normalize.simplify_jstms(List(new_body), bad_vars, options)._1 :+ jk.jkbreaktarget(lab)
    val jus = new_stms.map(stm => progconstrs.mkjavaunit(s, tds, stm))

    val new_phi = progfct.mkprogsfma(phi, jus, rest_fma)
    List(jk.jjump_goal(s, rest_fma), (List(jk.jnormal_test(s)), new_phi))
  }

  def update_jlabel(tree : Tree, gi : Goalinfo, rri : Rulerestarg) : List[Goalinfo] = gi.update_generic(tree, rri)

  def jlabel_test_arg(seq : Seq, gi : Goalinfo, devinfo: Devinfo, r : Rulearg) : Testresult = RuleGenerator.generic_test_arg((e : Expr, u : Unitinfo) => is_jlabel_fma(e, u))(seq,gi,devinfo,r)

  def jlabel_test(seq : Seq, gi : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test((e : Expr, u : Unitinfo) => is_jlabel_fma(e, u))(seq,gi,devinfo)

  def jlabel_rule_arg(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo, r : Rulearg) : Ruleresult =
    RuleGenerator.genericx_rule_arg("jlabel", jlabel_subst)(seq, gi, ttr, devinfo, r)

  def jlabel_rule(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jlabel", (e : Expr, u : Unitinfo) => is_jlabel_fma(e, u), jlabel_subst)(seq,gi,ttr, devinfo)


  def is_jlocalclassstm_fma[A](phi : Expr, unit_info : A) = orl(phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jklocalclassstmp, false)

  /**
   * Adds no preconditions and replaces the formula by its rest formula, which removes the local
   * class statement.
   */
  def jlocalclassstm_subst[A,B](phi: Expr, fmas: A, unit_info: B) : List[(List[Expr], Expr)] = {
    val new_phi = phi.fma
    val eqs = List()
    List((eqs, new_phi))
  }

  def update_jlocalclassstm(tree : Tree, gi : Goalinfo, rri : Rulerestarg) : List[Goalinfo] = gi.update_generic(tree, rri)

  def jlocalclassstm_test_arg(seq : Seq, gi : Goalinfo, devinfo: Devinfo, r : Rulearg) : Testresult = RuleGenerator.generic_test_arg((e : Expr, u : Unitinfo) => is_jlocalclassstm_fma(e, u))(seq,gi,devinfo,r)

  def jlocalclassstm_test(seq : Seq, gi : Goalinfo, devinfo : Devinfo) : Testresult = RuleGenerator.generic_test((e : Expr, u : Unitinfo) => is_jlocalclassstm_fma(e, u))(seq,gi,devinfo)

  def jlocalclassstm_rule_arg(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo, r : Rulearg) : Ruleresult =
    // The lambda gives the generic substitution the typed signature that genericx_rule_arg
    // expects.
    RuleGenerator.genericx_rule_arg("jlocalclassstm", (phi : Expr, fmas : List[Expr], unit_info : Unitinfo) => jlocalclassstm_subst(phi, fmas, unit_info))(seq, gi, ttr, devinfo, r)

  def jlocalclassstm_rule(seq : Seq, gi : Goalinfo, ttr : Testresult, devinfo : Devinfo) : Ruleresult =
    RuleGenerator.genericx_rule("jlocalclassstm", (e : Expr, u : Unitinfo) => is_jlocalclassstm_fma(e, u), (phi : Expr, fmas : List[Expr], unit_info : Unitinfo) => jlocalclassstm_subst(phi, fmas, unit_info))(seq,gi,ttr, devinfo)

}
