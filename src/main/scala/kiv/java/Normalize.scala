package kiv.java

import kiv.expr.{Expr, Xov, variables}
import kiv.kivstate.{Devinfo, Options, Unitinfo}
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.prog.{progconstrs, progfct}
import kiv.rule.{RuleGenerator, Rulearg, Rulerestarg, Ruleresult, Testresult}
import kiv.util.basicfuns.orl
import JavaConstrs._

/** Normal form of java statement sequences: no nested blocks, no declarations. */
object normalize {

  /** Declarations become assignments to their variable, renamed apart from bad_vars for the
   * rest of the statements. Returns the statements and the variables they now use. */
  def jblock_elim_decls(stms: List[Jkstatement], bad_vars: List[Xov]): (List[Jkstatement], List[Xov]) = stms match {
    case Nil => (Nil, Nil)
    case (d @ Jklocvardeclstm(_, ty, _, e)) :: rest =>
      val x = d.jkxov
      val nx = variables.get_new_vars_if_needed(List(x), bad_vars).head
      val nrest = if (nx == x) rest else rest.map(_.replace_jkstatement(List(x), List(nx)))
      val (stms1, vars1) = jblock_elim_decls(nrest, nx :: bad_vars)
      (mkjkexprstatement(mkjklocvarassign(nx, e, ty)) :: stms1, nx :: vars1)
    case stm :: rest =>
      val (stms1, vars1) = jblock_elim_decls(rest, bad_vars)
      (stm :: stms1, vars1)
  }

  private def flatten_blocks(stm: Jkstatement): List[Jkstatement] = stm match {
    case Jkblock(ss) => ss.flatMap(flatten_blocks)
    case _ => List(stm)
  }

  /** The statements with nested blocks spliced in and declarations eliminated, unless the
   * option java_noautosimplifyp switches this off. */
  def simplify_jstms(stms: List[Jkstatement], bad_vars: List[Xov], options: Options): (List[Jkstatement], List[Xov]) =
    if (options.java_noautosimplifyp) (stms, Nil)
    else jblock_elim_decls(stms.flatMap(flatten_blocks), bad_vars)

  /** A java unit whose statement is a block or a declaration. */
  def is_jsimplify_fma(phi: Expr, unit_info: Unitinfo): Boolean =
    orl(phi.progfmap && phi.prog.javaunitp && { val stm = phi.prog.jkstatement; stm.jkblockp || stm.jklocvardeclstmp }, false)

  def jsimplify_subst(phi: Expr, fmas: List[Expr], unit_info: Unitinfo): List[(List[Expr], Expr)] = {
    val ju = phi.prog
    val bad_vars = jk.jkbadvars(phi, fmas)
    val new_stms = jblock_elim_decls(List(ju.jkstatement).flatMap(flatten_blocks), bad_vars)._1
    val jus = new_stms.map(progconstrs.mkjavaunit(ju.jkxov, ju.jktypedeclarations, _))
    List((Nil, progfct.mkprogsfma(phi, jus, phi.fma)))
  }

  def update_jsimplify(tree: Tree, gi: Goalinfo, rri: Rulerestarg): List[Goalinfo] = gi.update_generic(tree, rri)
  def jsimplify_test_arg(seq: Seq, gi: Goalinfo, devinfo: Devinfo, r: Rulearg): Testresult =
    RuleGenerator.generic_test_arg((e: Expr, u: Unitinfo) => is_jsimplify_fma(e, u))(seq, gi, devinfo, r)
  def jsimplify_test(seq: Seq, gi: Goalinfo, devinfo: Devinfo): Testresult =
    RuleGenerator.generic_test((e: Expr, u: Unitinfo) => is_jsimplify_fma(e, u))(seq, gi, devinfo)
  def jsimplify_rule_arg(seq: Seq, gi: Goalinfo, ttr: Testresult, devinfo: Devinfo, r: Rulearg): Ruleresult =
    RuleGenerator.genericx_rule_arg("jsimplify", jsimplify_subst)(seq, gi, ttr, devinfo, r)
  def jsimplify_rule(seq: Seq, gi: Goalinfo, ttr: Testresult, devinfo: Devinfo): Ruleresult =
    RuleGenerator.genericx_rule("jsimplify", (e: Expr, u: Unitinfo) => is_jsimplify_fma(e, u), jsimplify_subst)(seq, gi, ttr, devinfo)
}

trait NormalizeJkexpression { self: Jkexpression =>
  /** The expression without enclosing parentheses, also on the right of an assignment, as the
   * list of expression statements to run. */
  def simplify_jexpr(bad_vars: List[Xov], bintp: Boolean): (List[Jkexpression], List[Xov]) = self match {
    case Jkparenthesizedexpr(e, _) => e.simplify_jexpr(bad_vars, bintp)
    case Jklocvarassign(x, Jkparenthesizedexpr(e, _), ty) => mkjklocvarassign(x, e, ty).simplify_jexpr(bad_vars, bintp)
    case _ => (List(self), Nil)
  }
}

trait NormalizeJkstatement { self: Jkstatement => }

trait NormalizeProg { self: kiv.prog.Prog =>
  /** This java unit as the sequence of units of its simplified statements. */
  def normalize_javaunit(bad_vars: List[Xov], options: Options): List[kiv.prog.Prog] =
    normalize.simplify_jstms(List(jkstatement), bad_vars, options)._1.map(progconstrs.mkjavaunit(jkxov, jktypedeclarations, _))
}
