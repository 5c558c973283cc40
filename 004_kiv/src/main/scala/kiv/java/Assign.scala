/*
 * Provides three proof rules for a program formula whose program is a single Java expression
 * statement. jassign executes a plain expression or simple local assignment by substitution.
 * jassign intro stores an expression's value in a chosen local variable. jassign rename moves a
 * local assignment onto another variable. Each rule has the same parts: a predicate recognises
 * applicable formulas, a *_subst function builds premises as (equations, formula) pairs, and test
 * and rule wrappers pass these to RuleGenerator or build the Ruleresult directly. A chosen
 * variable is stored in the result argument, so a call that already carries a variable skips the
 * prompt.
 */
package kiv.java

import kiv.printer.prettyprint._
import kiv.expr.{Expr, Xov, exprfuns, typefuns, variables}
import kiv.prog.progfct
import kiv.proof.{Goalinfo, Seq, Text, Tree, treeconstrs}
import kiv.rule._
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.gui.outputfunctions

/**
 * The self type lets the predicate call Expr members such as progfmap and prog directly on the
 * formula.
 */
trait AssignExpr {
  this: Expr =>

  // a Java expression statement that can be handled by jassign (basic expressions and simple local assignments)
  def is_jassign_fma(unit_info: Unitinfo): Boolean =
    // Each failed shape check calls fail, and orl turns that into false, so a non-program formula
    // gives false instead of an exception.
    orl({if (!progfmap) fail
         else {val stm = prog
               if (!stm.javaunitp) fail
               else {val jp = stm.jkstatement
                     if (!jp.jkexprstatementp) fail
                     else {val e = jp.jkexpr
                           // Accepted shapes are a basic expression, a qualified this, x = b with
                           // b basic or a qualified this, and x = y = b with b basic. Any
                           // assignment form is rejected if the target type and right-side type
                           // need autoboxing.
                           e.is_basic_jexpr || e.jkqualifiedthisp ||
                           (e.jklocvarassignp && !autoboxing.autoboxing_needed_types(e.jktype, e.jkexpr.jktype) &&
                            (e.jkexpr.is_basic_jexpr || e.jkexpr.jkqualifiedthisp ||
                             (e.jkexpr.jklocvarassignp && e.jkexpr.jkexpr.is_basic_jexpr)))}}}},
        false)
}

/****************************************************************************************************************/
/* Java: Rules for reasoning about assignments. Brute force!                                                    */
/****************************************************************************************************************/

object assign {

/**
 * Returns one premise. For x = b it yields the equation x' = b in state s and the rest formula
 * with x renamed to x'. For a non-assignment expression the statement is dropped and no equation
 * is added.
 */
def jassign_subst[A](phi: Expr, fma_pos: A, fmas: List[Expr], unit_info: Unitinfo) = {
  val ju = phi.prog
  val s = ju.jkxov
  val tds = jk.all_jktypedeclarations(ju, unit_info)
  val global_tdsp = jk.globaltdsp(ju)
  val rest_fma = phi.fma

  val e = ju.jkstatement.jkexpr
  val asgp = e.jklocvarassignp

  // bad_vars are the names a fresh variable must avoid, taken from phi and the other sequent
  // formulas.
  val bad_vars = jk.jkbadvars(phi, fmas)
  // The result is discarded; the call only acts as a precondition on the state variable s and
  // aborts the rule when it fails.
  jk.jnormal_test(s)  // might fail

  val new_things =
    if (asgp) {
      // Take care of the special case s = x = val to update x.
      val rightside = e.jkexpr
      // For x = y = b the inner y = b is executed here and the outer assignment is kept as a
      // remaining program.
      val asgasgp = rightside.jklocvarassignp

      val asg = if (asgasgp) rightside else e
      val old_vars = List(asg.jkxov)
      // A new name is chosen only when x clashes with bad_vars, so new_vars.head may be x itself.
      val new_vars = variables.get_new_vars_if_needed(old_vars, bad_vars)
      val new_rest = rest_fma.replace(old_vars, new_vars, false)
      val the_eq = jk.mkjkeq(new_vars.head, asg.jkexpr, s);
      // The outer assignment now reads the fresh variable instead of the inner expression. For x =
      // x = b its target is also renamed, so it matches the renamed rest formula.
      val new_asg = if(asgasgp) JavaConstrs.mkjklocvarassign(if (e.jkxov == asg.jkxov) new_vars.head else e.jkxov,
                                                   JavaConstrs.mkjklocvaraccess(new_vars.head, asg.jktype), e.jktype)
                    else asg;
      // Only the nested case keeps a program; the simple case leaves just the renamed rest
      // formula.
      val new_phi = if(asgasgp) progfct.mkprogfma(phi, jk.makejavaunit(s, tds, global_tdsp, JavaConstrs.mkjkexprstatement(new_asg)), new_rest) else new_rest
      (List(the_eq), new_phi)
    }
    else (Nil, rest_fma)

  List(new_things)
}

def update_jassign(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) =
x1.update_generic(x0, x2)

def jassign_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo,
            x3 : Rulearg) =
// A formula passes exactly when is_jassign_fma holds for it with the current unit info;
// jassign_test at 80 uses the same predicate.
RuleGenerator.generic_test_arg({ case (z, unit_info) => z.is_jassign_fma(unit_info)})(x0, x1, x2, x3)

def jassign_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) =
RuleGenerator.generic_test({ case (z, unit_info) => z.is_jassign_fma(unit_info)})(x0, x1, x2)

def jassign_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo,
            x4 : Rulearg) =
// The premises come from jassign_subst, and the rule is named "jassign" in the proof tree.
RuleGenerator.genericx_rule_arg_pos("jassign",
       {case (phi, fma_pos, fmas, unit_info) => jassign_subst(phi, fma_pos, fmas, unit_info)},
       x0, x1, x2, x3, x4)

def jassign_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) =
RuleGenerator.genericx_rule_pos("jassign",
       {case (z, unit_info) => z.is_jassign_fma(unit_info)},
       {case (phi, fma_pos, fmas, unit_info) => jassign_subst(phi, fma_pos, fmas, unit_info)},
       x0, x1, x2, x3)

/****************************************************************************************************************/
/*  jassign introduction                                                                                        */
/****************************************************************************************************************/

def is_jasg_intro_fma(phi : Expr) =
// Accepts an expression statement that is not already an assignment, increment, decrement or void
// method call, so its value can be captured in a new local. Non-void method calls are accepted.
orl({if (!phi.progfmap) false
     else {val stm = phi.prog
           if (!stm.javaunitp) false
           else {val jp = stm.jkstatement
                 // Unlike the neighbouring branches this calls fail, but orl also maps that to
                 // false.
                 if (!jp.jkexprstatementp) fail
                 else {val e = jp.jkexpr
                       !e.jklocvarassignp && !(e.jkmethodcallp && jk.jkvoid == e.jktype) &&
                       !e.jksfieldassignp && !e.jksifieldassignp && !e.jkfieldassignp &&
                       !e.jkarrayassignp && !e.jkcompassignp && !e.jkincdecexprp
}}}},
    false)

/**
 * Returns one premise with no equations, together with the variable used, which the rule stores
 * for replay.
 */
def jasg_intro_subst[A](arg : Rulearg, phi : Expr, fma_pos : A, fmas : List[Expr], unit_info : Unitinfo): (List[(List[Expr], Expr)], Xov) = {
val ju = phi.prog
val s = ju.jkxov
val tds = jk.all_jktypedeclarations(ju, unit_info)
val global_tdsp = jk.globaltdsp(ju)
val rest_fma = phi.fma

val bad_vars = jk.jkbadvars(phi, fmas)

val e = ju.jkstatement.jkexpr
val ty = e.jktype
/**
 * The new variable's sort name must equal this sort name derived from the Java type.
 */
val so = ty.jktype2sortname
val free_vs = rest_fma.free
val has_varp = arg.fmaposargargp
val new_var =
     // A variable supplied in the argument is used without a prompt; otherwise the user is asked
     // for one, checked against free_vs.
     if (has_varp) arg.therulearg.thevararg
     else outputfunctions.read_variable_create_check("Variable",
             lformat("Enter a local variable that can be assigned to ~\n                                               the expression.~%It must be of sort ~A, and may ~\n                                               not be free in the rest of the formula.",
             so), typefuns.mksort(Symbol(so)).toType, free_vs)
/**
 * Both checks also run for a supplied variable and abort the rule with a warning.
 */
val _ = if(new_var.typ.toSort.sortsym.name != so)
          print_warning_fail(lformat("Your variable has sort ~A but must have sort ~A.", new_var.typ, so));
        else ()
val _ = if(free_vs.contains(new_var))
          print_warning_fail(lformat("Your variable ~A is in the free variables ~A of the rest formula.", new_var, free_vs));
        else ()

/**
 * The expression becomes new_var = e with e's type. Because new_var is not free in the rest, the
 * rest formula is left unchanged.
 */
val new_e = JavaConstrs.mkjklocvarassign(new_var, e, ty)
val new_ju = jk.makejavaunit(s, tds, global_tdsp, JavaConstrs.mkjkexprstatement(new_e))
val new_phi = progfct.mkprogsfma(phi, List(new_ju), rest_fma)
val eqs = Nil

(List((eqs, new_phi)), new_var)
}

def update_jasg_intro(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) =
x1.update_generic(x0, x2)

def jasg_intro_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) =
RuleGenerator.generic_test({ case (x, unit_info) => is_jasg_intro_fma(x)})(x0, x1, x2)

def jasg_intro_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, args : Rulearg): Testresult =
// Unlike jasg_intro_test, this checks only the formula named by the argument.
orl({val phi = seq.get_rulearg_fma(args)
     if (!is_jasg_intro_fma(phi)) fail
     else {if (args.fmaposargargp && !args.therulearg.varargp) fail
            // okp is true when a supplied variable is unusable: wrong sort, or free in the rest. A
            // plain position argument gives false. The test returns Oktestres exactly when okp is
            // false.
            val okp = !args.fmaposargp &&
             {val ty = phi.prog.jkstatement.jkexpr.jktype
              (args.therulearg.thevararg.typ.toSort.sortsym.name != ty.jktype2sortname ||
              phi.fma.free.contains(args.therulearg.thevararg))}
            if(!okp) Oktestres else fail}},
     Notestres)

def jasg_intro_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult,
            devinfo : Devinfo, arg : Rulearg) = {
val fma_pos = arg.thefmapos
val unit_info = devinfo.devinfounitinfo
/**
 * Splits the sequent into the chosen formula and the remaining antecedent and succedent, which
 * make_new_goals reassembles around each new formula.
 */
val (phi, rest_ant, rest_suc) = fma_pos.get_fma_and_rest(seq)
val fmas = rest_ant ::: rest_suc
val (eqs_phis, new_var) = jasg_intro_subst(arg, phi, fma_pos, fmas, unit_info)
val new_seqs = RuleGenerator.make_new_goals(eqs_phis, fma_pos, rest_ant, rest_suc)
val res_tree = treeconstrs.mkvtree(seq, new_seqs, new Text("jassign intro"))
// Recording Fmaposargarg with the chosen variable lets a later call with this argument reuse the
// variable instead of prompting.
new Ruleresult("jassign intro", res_tree, Refineredtype, new Fmaposargarg(fma_pos, new Vararg(new_var)),
           new Fmaposrestarg(fma_pos), testres)
}

def jasg_intro_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult,devinfo : Devinfo) = {
val unit_info = devinfo.devinfounitinfo
/**
 * posses pairs each matching formula with its position. res is a 1-based choice, so posses(res -
 * 1) selects it; a single candidate is taken without asking.
 */
val posses = seq.enumerate_fmas(is_jasg_intro_fma)
val nas = outputfunctions.format_fmas(fsts(posses))
val res = if (1 == nas.length) 1
          else outputfunctions.print_buttonlist("Java Assign", "jassign intro for which formula?", nas)._1
val arg = new Fmaposarg(posses(res -1)._2)
jasg_intro_rule_arg(seq, goalinfo, testres, devinfo, arg)}

/****************************************************************************************************************/
/*  jassign rename (data refinement)                                                                            */
/****************************************************************************************************************/

def is_jasg_rename_fma(phi : Expr) =
// Requires x = e where x differs from the state variable s and does not occur in e. Some conjunct
// of the rest must be an equation between s and a different term.
orl({if (!phi.progfmap) fail
     else {val stm = phi.prog
           if (!stm.javaunitp) fail
           else {val jp = stm.jkstatement
                 if (!jp.jkexprstatementp) fail
                 else {val e = jp.jkexpr
                       if (!e.jklocvarassignp) fail
                       else {val x = e.jkxov
                             val s = stm.jkxov
                             if (x==s || e.jkexpr.variables.contains(x)) fail
                             else {val rest_fma = phi.fma
                                   val eqs = rest_fma.split_conjunction
                                   // some equation relates s to a term other than s itself
                                   eqs.exists(eq => eq.eqp &&
                                                    ((s == eq.term1 && s != eq.term2) ||
                                                     (s == eq.term2 && s != eq.term1)))
                                 }}}}}},
    false)

/**
 * Produces two premises. The first keeps phi and adds the negation of new_eq. The second adds
 * new_eq and uses new_var = e, with x replaced by new_var in the rest formula.
 */
def jasg_rename_subst[A](arg : Rulearg, phi : Expr, fma_pos : A, fmas : List[Expr], unit_info : Unitinfo) = {
val ju = phi.prog
val s = ju.jkxov
val tds = jk.all_jktypedeclarations(ju, unit_info)
val global_tdsp = jk.globaltdsp(ju)
val rest_fma = phi.fma

val bad_vars = jk.jkbadvars(phi, fmas)

val xe = ju.jkstatement.jkexpr
val x = xe.jkxov
val e = xe.jkexpr
val rest_vrs = rest_fma.vars_fma

val has_varp = arg.fmaposargargp
val new_var =
     // The new variable must have x's exact type and must not occur anywhere in the rest formula
     // (vars_fma, not only its free variables).
     if (has_varp) arg.therulearg.thevararg
     else outputfunctions.read_variable_create_check("Jasg",
             lformat("Enter a new variable of sort ~A for ~A. It may not occur in the rest of the formula.",
             x.typ, x), x.typ, rest_vrs)
val _ = if(new_var.typ != x.typ)
           print_warning_fail(lformat("Your variable has sort ~A but must have the same sort ~A as ~A.", new_var.typ, x.typ, x))
        else ()
val _ = if(rest_vrs.contains(new_var))
          print_warning_fail(lformat("Your variable ~A is in the variables ~A of the rest formula.", new_var, rest_vrs))
        else ()

/**
 * Replaces every occurrence of x in the rest formula, matching the renamed target of the
 * assignment.
 */
val new_rest = rest_fma.replace(List(x),List(new_var), false)

val new_e = JavaConstrs.mkjklocvarassign(new_var, e, xe.jktype)
val new_ju = jk.makejavaunit(s, tds, global_tdsp, JavaConstrs.mkjkexprstatement(new_e))
val new_phi = progfct.mkprogsfma(phi, List(new_ju), new_rest)
val eqs = rest_fma.split_conjunction
/**
 * find takes the first conjunct relating s to a term other than s itself, as the test does;
 * the next check guards that.
 */
val s_eq = find((eq: Expr) => eq.eqp && ((eq.term1 == s && eq.term2 != s) || (eq.term2 == s && eq.term1 != s)), eqs)
/**
 * other_s is the term on the other side of s. For the conjunct s = t it is t, and for t = s it is
 * also t.
 */
val other_s = if (s_eq.term1 == s) s_eq.term2 else s_eq.term1
val _ = if (other_s == s) print_error_fail(lformat("jassign rename: equation ~A = ~A shouldn't happen!", s, s))
        else ()
/**
 * The side condition comes from the term equated with s; per the call's own note, it fails if that
 * term is not disequal.
 */
val new_eq = jk.jnormal_test(other_s)  // fails if not disequal

(List((List(exprfuns.mkneg(new_eq)), phi), (List(new_eq), new_phi)), new_var)
}

def update_jasg_rename(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) =
x1.update_generic(x0, x2)

def jasg_rename_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) =
// The test is restricted to the left side, matching the left-location check in the argument test
// and the filter in the rule.
RuleGenerator.gen_test_left((z: Expr, _: Devinfo) => is_jasg_rename_fma(z))(x0, x1, x2)

def jasg_rename_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, args : Rulearg): Testresult =
orl({val phi = seq.get_rulearg_fma(args)
     val fma_pos = args.thefmapos
     // Only a formula at a left (antecedent) location qualifies.
     val _ = if(!fma_pos.theloc.leftlocp) fail else {}
     if (!is_jasg_rename_fma(phi)) fail
     else {if (args.fmaposargargp && !args.therulearg.varargp) fail
            // A supplied variable is unusable if its type differs from x's, if it occurs in the
            // rest formula, or if it equals the state variable s. Oktestres is returned only when
            // none of these holds.
            val okp = !args.fmaposargp &&
             {val x = phi.prog.jkstatement.jkexpr.jkxov
              (args.therulearg.thevararg.typ != x.typ ||
              phi.fma.vars_fma.contains(args.therulearg.thevararg) ||
               args.therulearg.thevararg == phi.prog.jkxov)}
            if(!okp) Oktestres else fail}},
     Notestres)

def jasg_rename_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult,
            devinfo : Devinfo, arg : Rulearg) = {
val fma_pos = arg.thefmapos
val unit_info = devinfo.devinfounitinfo
val (phi, rest_ant, rest_suc) = fma_pos.get_fma_and_rest(seq)
val fmas = rest_ant ::: rest_suc
val(eqs_phis, new_var) = jasg_rename_subst(arg, phi, fma_pos, fmas, unit_info)
val new_seqs = RuleGenerator.make_new_goals(eqs_phis, fma_pos, rest_ant, rest_suc)
val res_tree = treeconstrs.mkvtree(seq, new_seqs, new Text("jassign rename"))
new Ruleresult("jassign rename", res_tree, Refineredtype, new Fmaposargarg(fma_pos, new Vararg(new_var)),
           new Fmaposrestarg(fma_pos), testres)
}
def jasg_rename_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult,
            devinfo : Devinfo) = {
/**
 * Only antecedent positions are offered. As in jasg_intro_rule, the 1-based button choice indexes
 * posses.
 */
val posses = seq.enumerate_fmas(is_jasg_rename_fma).filter(_._2.theloc.leftlocp)
val nas = outputfunctions.format_fmas(fsts(posses))
val res = if (1 == nas.length) 1
          else outputfunctions.print_buttonlist("Java Assign", "jassign rename for which formula?", nas)._1
val arg = new Fmaposarg(posses(res -1)._2)
jasg_rename_rule_arg(seq, goalinfo, testres, devinfo, arg)
}

}
