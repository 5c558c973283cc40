/*
 * Rewrites the first Java expression statement of a program formula into simpler statements by
 * symbolic execution. It covers folding an expression into a literal, case splits for ?: and for
 * the && and || operators, binary expressions with a zero-divisor branch, increment and decrement,
 * compound assignment, renaming of conflicting variables during flattening, unchecked casts and
 * autoboxing. Each rule has the same shape: an is_..._fma predicate decides whether it applies,
 * and a ..._subst function returns a list of pairs of side formulas and a new formula. Small
 * wrappers hand both to the generic test, rule and update functions of the rule generator. Most
 * subst functions put a jjump_goal entry for s and the rest formula in front of goals guarded by
 * jnormal_test(s); jincdec, jflatten_conflict and junchecked return a single goal instead. When
 * the statement is a local variable assignment, each rule works on its right-hand side and
 * rebuilds the assignment around the result.
 */
package kiv.java

import kiv.expr._
import kiv.printer.prettyprint._
import kiv.proof._
import kiv.rule._
import kiv.prog._
import kiv.kivstate.{Devinfo, Unitinfo}
import kiv.java.JavaConstrs._
import kiv.prog.progconstrs.mkjavaunit
import kiv.prog.progfct.mkprogfma
import kiv.prog.progfct.mkprogsfma
import kiv.rule.RuleGenerator._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.util.morestringfuns._
import kiv.java.jk._
import kiv.expr.exprfuns.{mkeq, mkneg}
import kiv.expr.typefuns.mksort
import kiv.signature.defnewsig.newxov
import kiv.java.arithmetic.apply_binary_op

object literalize {

/* ***********************************************************
* jliteralize
* *********************************************************** */

   def is_jliteralize_fma(phi : Expr, unit_info : Unitinfo) : Boolean = orl(
        phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
        { val xe = phi.prog.jkstatement.jkexpr
          // For an assignment, only the right-hand side is folded, and only when
          // autoboxing_needed_types reports no boxing between the declared type and the
          // expression's type; otherwise fail aborts the check, for which orl is given false.
          val e = if (xe.jklocvarassignp) {
            if (autoboxing.autoboxing_needed_types(xe.jktype, xe.jkexpr.jktype)) fail else xe.jkexpr
          } else xe
          // Literals and plain local variable reads are excluded because folding them yields
          // nothing new; any other expression qualifies only if jliteralize succeeds on it.
          !e.jkliteralexprp && !e.jklocvaraccessp && {
            // The bounded-integers option is read here and again in jliteralize_subst, so the test
            // and the rewrite fold under the same integer arithmetic.
            val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
            // The folded value is discarded; the call is made only so that a failure to fold makes
            // the whole test false.
            e.jliteralize(bintp);
            true 
          }
        }, false)

   /**
    * Replaces the expression by its folded literal, keeping any assignment target, so x = e
    * becomes x = lit with lit the value jliteralize computes for e. Returns two entries: the
    * jjump_goal for s and the rest formula, then the normal goal guarded by jnormal_test(s).
    */
   def jliteralize_subst[A](phi : Expr, fmas :A , unit_info : Unitinfo)
                                 : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
      val rest_fma = phi.fma
      val xe = phi.prog.jkstatement.jkexpr
      val asgp = xe.jklocvarassignp
      val e = if (asgp) xe.jkexpr else xe
      // The literal takes e's static type, while the rebuilt assignment keeps its own type
      // xe.jktype.
      val lit = (e.jliteralize(bintp)).mkjklitorla(e.jktype)
      val new_e = if (asgp) mkjklocvarassign(xe.jkxov, lit, xe.jktype) else lit
      val ju = mkjavaunit(s, tds, mkjkexprstatement(new_e))
      val new_phi = mkprogfma(phi, ju, rest_fma)
      List(jjump_goal(s, rest_fma), (List(jnormal_test(s)), new_phi))
   }

   def update_jliteralize(tree : Tree, goalinfo : Goalinfo,
                          rulerestarg : Rulerestarg) : List[Goalinfo] =
      // Goal bookkeeping after the rule is left to update_generic, which every update function in
      // this object uses.
      goalinfo.update_generic(tree, rulerestarg)

   def jliteralize_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                            rulearg : Rulearg) : Testresult =
      // The test variants differ only in taking a rule argument; both use is_jliteralize_fma as
      // predicate.
      generic_test_arg(is_jliteralize_fma)(seq, goalinfo, devinfo, rulearg)

   def jliteralize_test(seq : Seq, goalinfo : Goalinfo,
                        devinfo : Devinfo) : Testresult =
      generic_test(is_jliteralize_fma)(seq, goalinfo, devinfo)

   def jliteralize_rule_arg(seq : Seq, goalinfo : Goalinfo,
                            testresult : Testresult, devinfo : Devinfo,
                            rulearg : Rulearg) : Ruleresult =
      // The _arg variant gives genericx_rule_arg only the subst function, while jliteralize_rule
      // also passes the predicate.
      genericx_rule_arg("jliteralize")(jliteralize_subst)(
                       seq, goalinfo, testresult, devinfo, rulearg)

   def jliteralize_rule(seq : Seq, goalinfo : Goalinfo,
                        testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jliteralize")(is_jliteralize_fma)(jliteralize_subst)(
                        seq, goalinfo, testresult, devinfo)

/* ***********************************************************
* jcondexpr
* e1 ? e2 : e3
* *********************************************************** */ 

   def is_jcondexpr_fma[A] (phi : Expr, unit_info :A) : Boolean = orl(
      phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
      { val xe = phi.prog.jkstatement.jkexpr
        // Accepts a bare conditional expression or one on the right of a local variable
        // assignment; any other shape fails the check.
        val condexpr = if (xe.jkcondexprp) xe
                       else if (xe.jklocvarassignp && xe.jkexpr.jkcondexprp) xe.jkexpr
                       else fail;
        // Only a basic condition is accepted, since jcondexpr_subst turns it with get_basic_jexpr
        // into the side formula the case split rests on.
        condexpr.jkexpr1.is_basic_jexpr
      }, false)

   /**
    * Splits on the condition: assuming the_test, the statement continues with the second operand;
    * assuming its negation, with the third, and the assignment target is kept in both. For x = c ?
    * a : b the normal goals are (c, x = a) and (not c, x = b), each also guarded by
    * jnormal_test(s).
    */
   def jcondexpr_subst[A](phi : Expr, fmas :A , unit_info : Unitinfo) 
                                 : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val asgp = xe.jklocvarassignp
      val condexpr = if (asgp) xe.jkexpr else xe
      val e = condexpr.jkexpr1
      val the_test = e.get_basic_jexpr
      val pos_stm = mkjkexprstatement(if (asgp) {
                         mkjklocvarassign(xe.jkxov, condexpr.jkexpr2, xe.jktype)
                                         } else condexpr.jkexpr2)
      val neg_stm = mkjkexprstatement(if (asgp) {
                         mkjklocvarassign(xe.jkxov, condexpr.jkexpr3, xe.jktype)
                                         } else condexpr.jkexpr3)
      val pos_ju = mkjavaunit(s, tds, pos_stm)
      val neg_ju = mkjavaunit(s, tds, neg_stm)
      // mkD builds each branch's program formula from phi with the given program and rest formula,
      // so both branches share phi's form.
      def mkD(the_prog : Prog, rest_fma : Expr) = mkprogfma(phi, the_prog, rest_fma)
      val pos_phi = mkD(pos_ju, rest_fma)
      val neg_phi = mkD(neg_ju, rest_fma)
      // The order is fixed: jump entry first, then the positive branch, then the negative one.
      List(jjump_goal(s, rest_fma), (List(jnormal_test(s), the_test), pos_phi), 
               (List(jnormal_test(s), mkneg(the_test)), neg_phi))
   }

   def update_jcondexpr(tree : Tree, goalinfo : Goalinfo,
                        rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jcondexpr_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                          rulearg : Rulearg) : Testresult = 
      generic_test_arg(is_jcondexpr_fma)(seq, goalinfo, devinfo, rulearg)

   def jcondexpr_test(seq : Seq, goalinfo : Goalinfo,
                      devinfo : Devinfo) : Testresult = 
      generic_test(is_jcondexpr_fma)(seq, goalinfo, devinfo)

   def jcondexpr_rule_arg(seq : Seq, goalinfo : Goalinfo,
                          testresult : Testresult, devinfo : Devinfo,
                          rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jcondexpr")(jcondexpr_subst)(
                       seq, goalinfo, testresult, devinfo, rulearg)

   def jcondexpr_rule(seq : Seq, goalinfo : Goalinfo,
                      testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jcondexpr")(is_jcondexpr_fma)(jcondexpr_subst)(seq, goalinfo,
                        testresult, devinfo)

/* ***********************************************************
* jexbin
* *********************************************************** */ 

   // divisor zero: throw ArithmeticException, otherwise evaluate to a literal
   def jexbin_subst[A](phi : Expr, fmas :A , unit_info : Unitinfo)
                                 : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val asgp = xe.jklocvarassignp
      val exbin = if (asgp) xe.jkexpr else xe
      val ty = exbin.jktype
      val e1 = exbin.jkexpr1
      // Both operands go through sb2int, so the zero test and the folded value work on the same
      // converted terms.
      val val1 = sb2int(e1.get_basic_jexpr)
      val e2 = exbin.jkexpr2
      val val2 = sb2int(e2.get_basic_jexpr)
      // The split is on the converted second operand equalling int2jk(0), whatever operator the
      // expression carries.
      val eq = mkeq(val2, int2jk(0))
      val ex_stm = make_throw_stm("java.lang.ArithmeticException")
      // The result is built before the split but placed only in the non-zero branch.
      val new_e = apply_binary_op(exbin.jkstring, val1, val2, ty, bintp)
      val ok_lit = mkjkliteralexpr(new_e, ty)
      val ok_stm = mkjkexprstatement(if (asgp) {
                                         mkjklocvarassign(xe.jkxov, ok_lit, xe.jktype)
                                         } else ok_lit)
      // In the zero branch the whole statement, assignment included, is replaced by the throw, so
      // the target is never assigned. For x = a / b the normal goals are (b = 0, throw
      // ArithmeticException) and (b not 0, x = literal of a / b).
      val pos_ju = mkjavaunit(s, tds, ex_stm)
      val neg_ju = mkjavaunit(s, tds, ok_stm)
      def mkD(the_prog : Prog, rest_fma : Expr) = mkprogfma(phi, the_prog, rest_fma)
      val pos_phi = mkD(pos_ju, rest_fma)
      val neg_phi = mkD(neg_ju, rest_fma)
      List(jjump_goal(s, rest_fma), (List(jnormal_test(s), eq), pos_phi), 
           (List(jnormal_test(s), mkneg(eq)), neg_phi))
    }

   def update_jexbin(tree : Tree, goalinfo : Goalinfo,
                     rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jexbin_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                       rulearg : Rulearg) : Testresult =
      // The placeholder lambda calls is_jexbin_fma on the formula itself, which the LiteralizeExpr
      // trait makes available on Expr.
      generic_test_arg(_.is_jexbin_fma(_))(seq, goalinfo, devinfo, rulearg)

   def jexbin_test(seq : Seq, goalinfo : Goalinfo,
                   devinfo : Devinfo) : Testresult =
      generic_test(_.is_jexbin_fma(_))(seq, goalinfo, devinfo)

   def jexbin_rule_arg(seq : Seq, goalinfo : Goalinfo,
                       testresult : Testresult, devinfo : Devinfo,
                       rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jexbin")(jexbin_subst)(seq,
                        goalinfo, testresult, devinfo, rulearg)

   def jexbin_rule(seq : Seq, goalinfo : Goalinfo,
                   testresult : Testresult, devinfo : Devinfo) : Ruleresult = 
      genericx_rule("jexbin")(_.is_jexbin_fma(_))(jexbin_subst)(seq, goalinfo,
                        testresult, devinfo)

/* ***********************************************************
* jcondbin
* *********************************************************** */

   def is_jcondbin_fma[A] (phi : Expr, unit_info : A) : Boolean = orl(
      phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
      { val xe = phi.prog.jkstatement.jkexpr
        // Same shape as jcondexpr: a bare && or || expression, or one on the right of a local
        // variable assignment.
        val cobin = if (xe.jkcondbinexprp) xe
                    else if (xe.jklocvarassignp && xe.jkexpr.jkcondbinexprp) xe.jkexpr
                    else fail
        // Only the first operand must be basic; the second is carried into one branch unevaluated.
        cobin.jkexpr1.is_basic_jexpr
      }, false)

   def jcondbin_subst[A](phi : Expr, fmas :A , unit_info : Unitinfo)
                                 : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val asgp = xe.jklocvarassignp
      val cobin = if (asgp) xe.jkexpr else xe
      val e1 = cobin.jkexpr1
      val val1 = e1.get_basic_jexpr
      val e2 = cobin.jkexpr2
      // Only && and || are accepted; any other operator string is reported through
      // print_error_anyfail and aborts the rule.
      val andopp = cobin.jkstring match {
         case "&&" => true
         case "||" => false
         case co => print_error_anyfail(xformat("Unknown binary conditional operator #~A# in ~A.",
                                                co, phi)) }
      val ty = cobin.jktype
      // With val1 assumed true, && continues with e2 and || with e1 itself; with val1 false, &&
      // gives e1 and || gives e2. Example: y = a && b yields (a, y = b) and (not a, y = a).
      val pos_expr = if (andopp) e2 else e1
      val pos_stm = mkjkexprstatement(if (asgp) {
                         mkjklocvarassign(xe.jkxov, pos_expr, xe.jktype)
                                         } else pos_expr)
      val neg_expr = if (andopp) e1 else e2
      val neg_stm = mkjkexprstatement(if (asgp) {
                          mkjklocvarassign(xe.jkxov, neg_expr, xe.jktype)
                                         } else neg_expr)
      val pos_ju = mkjavaunit(s, tds, pos_stm)
      val neg_ju = mkjavaunit(s, tds, neg_stm)
      def mkD(the_prog : Prog, rest_fma : Expr) = mkprogfma(phi, the_prog, rest_fma)
      val pos_phi = mkD(pos_ju, rest_fma)
      val  neg_phi = mkD(neg_ju, rest_fma)
      // The side formulas are val1 and its negation, so e2 appears only in the branch where
      // short-circuit evaluation reaches it.
      List(jjump_goal(s, rest_fma), (List(jnormal_test(s), val1), pos_phi), 
        (List(jnormal_test(s), mkneg(val1)), neg_phi))
   }

   def update_jcondbin(tree : Tree, goalinfo : Goalinfo,
                       rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jcondbin_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                         rulearg : Rulearg) : Testresult =
      generic_test_arg(is_jcondbin_fma)(seq, goalinfo, devinfo, rulearg)

   def jcondbin_test(seq : Seq, goalinfo : Goalinfo,
                     devinfo : Devinfo) : Testresult =
      generic_test(is_jcondbin_fma)(seq, goalinfo, devinfo)

   def jcondbin_rule_arg(seq : Seq, goalinfo : Goalinfo,
                         testresult : Testresult, devinfo : Devinfo,
                         rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jcondbin")(jcondbin_subst)(seq,
                        goalinfo, testresult, devinfo, rulearg)

   def jcondbin_rule(seq : Seq, goalinfo : Goalinfo,
                     testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jcondbin")(is_jcondbin_fma)(jcondbin_subst)(seq, goalinfo,
                        testresult, devinfo)

/* ***********************************************************
* jincdec
* *********************************************************** */

   def is_jincdec_fma[A](phi : Expr, unit_info : A) : Boolean = orl(
      phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
      { val xe = phi.prog.jkstatement.jkexpr
        // The operand of the increment or decrement comes from a bare expression or from one on
        // the right of a local variable assignment.
        val jkexpression = if (xe.jkincdecexprp) xe.jkexpr
             else if (xe.jklocvarassignp && xe.jkexpr.jkincdecexprp) xe.jkexpr.jkexpr
             else fail
        // The operand must be a location whose parts are already evaluated: a local variable, a
        // static field, or a jksifieldaccess, field or array access whose object, array and index
        // are basic. Since && binds tighter than ||, each basic check applies only to its own
        // access kind.
        jkexpression.jklocvaraccessp ||
        jkexpression.jksfieldaccessp ||
        jkexpression.jksifieldaccessp && jkexpression.jkexpr.is_basic_jexpr ||
        jkexpression.jkfieldaccessp && jkexpression.jkexpr.is_basic_jexpr ||
        jkexpression.jkarrayaccessp && jkexpression.jkexpr1.is_basic_jexpr &&
                                              jkexpression.jkexpr2.is_basic_jexpr
      }, false)

   /**
    * Turns one increment or decrement into a sequence: copy the old value into a fresh variable t,
    * write back the literal of apply_incdec_op applied to t, and inside an assignment give the
    * target t for a postfix operator or the new value for a prefix one. So y = i++ gives t = i; i
    * = lit; y = t, and y = ++i ends with y = lit. Only one goal with no side formulas and no
    * jjump_goal entry is returned.
    */
   def jincdec_subst(phi : Expr, fmas : List[Expr], unit_info : Unitinfo)
             : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val asgp = xe.jklocvarassignp
      val unex = if (asgp) xe.jkexpr else xe
      val o = unex.jkstring
      val e = unex.jkexpr
      // javafct derives from the operator string both whether it is postfix and the primitive sort
      // it works on.
      val postopp = javafct.is_postop(o)
      val so = javafct.incdecopsort(o)
      // Fresh names must avoid the statement's own variables and every free variable of the rest
      // formula and of fmas.
      val bad_vars = detunion(stm.variables, free.free_exprlist(rest_fma :: fmas))
      // A local variable operand gets a replacement via get_new_java_vars_if_needed on its own
      // variable; other locations get a fresh variable named after the sort.
      val new_var = if (e.jklocvaraccessp) get_new_java_vars_if_needed(List(e.jkxov), bad_vars).head 
                    else newxov(jkvarname4sort(so, "", bad_vars), mksort(Symbol.apply(so)).toType, false, bad_vars)
      val new_ty = mkprimjktype(so)
      val asg_1 = mkjklocvarassign(new_var, e, new_ty)
      // The new value is computed from the copy, not from the location, so the location is read
      // once, in asg_1.
      val new_e = arithmetic.apply_incdec_op(o, new_var, bintp)
      val eval_ex = mkjkliteralexpr(new_e, new_ty)
      // asg_2 writes back with the assignment form matching the location kind; object, array and
      // index expressions can be repeated because the test required them to be basic.
      val asg_2 = e match {
         case _ : Jklocvaraccess => mkjklocvarassign(e.jkxov, eval_ex, e.jktype)
         case sf : Jksfieldaccess => mkjksfieldassign(sf.jkfieldspec, eval_ex, sf.jktype)
         case sif : Jksifieldaccess
          => mkjksifieldassign(sif.jkexpr, sif.jkfieldspec, eval_ex, sif.jktype)
         case fa : Jkfieldaccess => mkjkfieldassign(fa.jkexpr, fa.jkfieldspec, eval_ex, fa.jktype)
         case aa : Jkarrayaccess => mkjkarrayassign(aa.jkexpr1,
                                              aa.jkexpr2, eval_ex, aa.jktype)
         case _ => kivthrow(lformat("Unknown incdec expression ~A in jincdec.", e))
                 }
      // Order matters: asg_1 must come before asg_2 so the copy holds the old value, and the last
      // assignment reads only new_var or eval_ex, never the location again.
      val new_exprs = if (asgp) {  if (postopp) List(asg_1, asg_2, 
                                      mkjklocvarassign(xe.jkxov, mkjklocvaraccess(new_var, new_ty), xe.jktype))
                               else List(asg_1, asg_2, mkjklocvarassign(xe.jkxov, eval_ex, xe.jktype))
                           } else List(asg_1, asg_2)
      // Each expression becomes its own unit sharing s and tds, and mkprogsfma combines the units
      // in list order ahead of the rest formula.
      val new_stms = new_exprs.map(mkjkexprstatement)
      val new_jus = new_stms.map(stm => mkjavaunit(s, tds, stm))
      val new_phi = mkprogsfma(phi, new_jus, rest_fma)
      val eqs = List()
      List((eqs, new_phi))
   }

   def update_jincdec(tree : Tree, goalinfo : Goalinfo,
                      rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jincdec_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                        rulearg : Rulearg) : Testresult =
      generic_test_arg(is_jincdec_fma)(seq, goalinfo, devinfo, rulearg)

   def jincdec_test(seq : Seq, goalinfo : Goalinfo,
                    devinfo : Devinfo) : Testresult =
      generic_test(is_jincdec_fma)(seq, goalinfo, devinfo)

   def jincdec_rule_arg(seq : Seq, goalinfo : Goalinfo,
                        testresult : Testresult, devinfo : Devinfo,
                        rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jincdec")(jincdec_subst)(seq, goalinfo,
                        testresult, devinfo, rulearg)

   def jincdec_rule(seq : Seq, goalinfo : Goalinfo,
                    testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jincdec")(is_jincdec_fma)(jincdec_subst)(seq, goalinfo,
                        testresult, devinfo)

/* ***********************************************************
* jcompassign
* *********************************************************** */  

   def is_jcompassign_fma[A](phi : Expr, unit_info : A) : Boolean = orl(
      phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
      { val xe = phi.prog.jkstatement.jkexpr
        // The location is the left operand of the compound assignment, bare or inside a local
        // variable assignment.
        val e = if (xe.jkcompassignp) xe.jkexpr1
                else if (xe.jklocvarassignp && xe.jkexpr.jkcompassignp) xe.jkexpr.jkexpr1
                else fail
        // The same location kinds as jincdec are accepted, because jcompassign_subst repeats the
        // left operand as both target and first operand.
        e.jklocvaraccessp ||
        e.jksfieldaccessp ||
        e.jksifieldaccessp && e.jkexpr.is_basic_jexpr ||
        e.jkfieldaccessp && e.jkexpr.is_basic_jexpr ||
        e.jkarrayaccessp && e.jkexpr1.is_basic_jexpr && e.jkexpr2.is_basic_jexpr
      }, false)

   /**
    * Boolean and long-shift operators are matched first and get fixed names, so long shifts map to
    * the l-prefixed operators. Others must end in =, which is stripped, then a sort suffix among
    * byte, short, int, char, long, float, double and string is found and removed: "+int=" gives s1
    * "+int", sort "int" and the pair ("+", "int"). A missing = or an unknown suffix raises an
    * error through kivthrow.
    */
   def asg2binopandsort(asg_op:String) : Tuple2[String, String] = {
      if (asg_op == "&bool=") ("&bool", "boolean") 
      else if (asg_op == "|bool=") ("|bool", "boolean") 
      else if (asg_op == "^bool=") ("^bool", "boolean") 
      else if (asg_op == "<<long=") ("l<<", "long") 
      else if (asg_op == ">>long=") ("l>>", "long") 
      else if (asg_op == ">>>long=") ("l>>>", "long")
      else {if (!string_ends_with(asg_op, "=")) kivthrow(lformat(
                 "asg2binop: Unknown compound assignment operator #~A#", asg_op))
           else {val s1 = string_prefix(asg_op, "=")
                 val so = if (string_ends_with(s1, "byte")) "byte"
                           else if (string_ends_with(s1, "short")) "short"
                           else if (string_ends_with(s1, "int")) "int"
                           else if (string_ends_with(s1, "char")) "char"
                           else if (string_ends_with(s1, "long")) "long"
                           else if (string_ends_with(s1, "float")) "float"
                           else if (string_ends_with(s1, "double")) "double"
                           else if (string_ends_with(s1, "string")) "string"
                           else kivthrow(lformat(
                                 "asg2binop: Unknown compound assignment operator #~A#", asg_op))
                 val s2 = string_prefix(s1, so)
                 (s2, so)
                }
          }
   }

   /**
    * jcompassign_subst uses only the operator; it works out the sort from the expression's type
    * instead.
    */
   def asg2binop(asg_op:String) : String = asg2binopandsort(asg_op)._1

   /**
    * Rewrites e op= e2 into e = e op e2 on the same location kind, keeping an outer local variable
    * assignment if present. Returns the jjump_goal entry and one normal goal under
    * jnormal_test(s).
    */
   def jcompassign_subst[A](phi : Expr, fmas :A , unit_info : Unitinfo)
                                 : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val asgp = xe.jklocvarassignp
      val co_asg = if (asgp) xe.jkexpr else xe
      val ty = co_asg.jktype
      val o = co_asg.jkstring
      val e = co_asg.jkexpr1
      val e2 = co_asg.jkexpr2
      val new_op = asg2binop(o);
      // For a boxed type the sort comes from the primitive type of the box class; otherwise from
      // the type's own string form.
      val ty_str = if (autoboxing.is_boxed_typeexpr(ty.expr))
                      autoboxing.boxing_conversion_primtype(javafct.jkclassname_name(ty.expr))
                   else ty.javatype2string
      // Byte and short operations are computed at int type and cast back to ty with mkjkprimcast,
      // so for a byte location b the result is b = (ty)(b op e2) with the inner expression typed
      // int.
      val castp = List("byte_type", "short_type").contains(ty_str)
      val new_ty = if (castp) int_jktype else mkprimjktype(ty_str)
      // Division and remainder become a jkexbin expression, the form the jexbin rule matches and
      // splits on a zero divisor; every other operator becomes a plain binary expression.
      val new_e1 = if ((new_op == "/") || (new_op == "%" ))
                   mkjkexbinexpr(e, new_op, e2, new_ty)
                   else mkjkbinaryexpr(e, new_op, e2, new_ty)
      val new_e = if (castp) mkjkprimcast(ty, new_e1, ty) else new_e1
      val new_asg = e match {
          case _ : Jklocvaraccess => mkjklocvarassign(e.jkxov, new_e, e.jktype)
          // A literal target becomes a local variable assignment to the expression the literal
          // wraps.
          case lit : Jkliteralexpr => mkjklocvarassign(lit.expr, new_e, lit.jktype) 
          case sf : Jksfieldaccess => mkjksfieldassign(sf.jkfieldspec, new_e, sf.jktype)
          case sif : Jksifieldaccess => 
               mkjksifieldassign(sif.jkexpr, sif.jkfieldspec, new_e, sif.jktype)
          case fa : Jkfieldaccess => 
               mkjkfieldassign(fa.jkexpr, fa.jkfieldspec, new_e, fa.jktype)
          case aa : Jkarrayaccess => 
               mkjkarrayassign(aa.jkexpr1, aa.jkexpr2, new_e, aa.jktype)
          case _ => print_error_anyfail(lformat("jcompassign-subst: Unknown compassign expression ~A.",
                                                e)) 
                 }
      // With an outer assignment the rebuilt location assignment sits on its right-hand side,
      // giving x = (e = e op e2).
      val new_stm = if (asgp) mkjkexprstatement(mkjklocvarassign(xe.jkxov, new_asg, xe.jktype))
                    else mkjkexprstatement(new_asg)
      val new_jus = List(new_stm).map(stm => mkjavaunit(s, tds, stm))
      val new_phi = mkprogsfma(phi, new_jus, rest_fma)
      List(jjump_goal(s, rest_fma), (List(jnormal_test(s)), new_phi))
   }

   def update_jcompassign(tree : Tree, goalinfo : Goalinfo,
                          rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jcompassign_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                            rulearg : Rulearg) : Testresult =
      generic_test_arg(is_jcompassign_fma)(seq, goalinfo, devinfo, rulearg)

   def jcompassign_test(seq : Seq, goalinfo : Goalinfo,
                        devinfo : Devinfo) : Testresult =
      generic_test(is_jcompassign_fma)(seq, goalinfo, devinfo)

   def jcompassign_rule_arg(seq : Seq, goalinfo : Goalinfo,
                            testresult : Testresult, devinfo : Devinfo,
                            rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jcompassign")(jcompassign_subst)(
                        seq, goalinfo, testresult, devinfo, rulearg)

   def jcompassign_rule(seq : Seq, goalinfo : Goalinfo,
                        testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jcompassign")(is_jcompassign_fma)(jcompassign_subst)(seq,
                        goalinfo, testresult, devinfo)

/* ***********************************************************
* jflatten_conflict
* *********************************************************** */ 

   def is_jflatten_conflict_fma(phi : Expr) : Boolean = orl(
    phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
    { val e = phi.prog.jkstatement.jkexpr 
      // divide_subjexprs sorts the one-level subexpressions into a four-part result. The rule
      // applies only when the second and third parts are non-empty, every first component of the
      // first part is basic, and the fourth flag is false.
      val dsubs = flatten.divide_subjexprs(e.flatten_subjexprs_one)
      !dsubs._2.isEmpty && !dsubs._3.isEmpty && fsts(dsubs._1).forall(x => x.is_basic_jexpr) && !dsubs._4
    }, false)

   /**
    * Gives the predicate the two-argument shape the generic test and rule functions take;
    * unit_info is ignored.
    */
   def is_jflatten_conflict_fma_plus(phi : Expr, unit_info : Unitinfo) : Boolean =
       is_jflatten_conflict_fma(phi)

   /**
    * Returns one goal whose side formulas are equations between each conflicting variable and its
    * fresh replacement, not tests as in the other rules. The conflicting variables are renamed
    * inside the basic subexpressions, the list new_goods followed by rest_subs is put back into e,
    * and simplify_jexpr turns the result into a list of expressions, each becoming its own
    * statement in sequence.
    */
   def jflatten_conflict_subst(phi : Expr, fmas : List[Expr], unit_info : Unitinfo)
             : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val bintp = unit_info.unitinfosysinfo.sysoptions.java_useboundedintegersp
      val rest_fma = phi.fma
      // The names to avoid come from phi and fmas; simplify_jexpr gets new_vars in front of them
      // so the names it introduces avoid the fresh ones too.
      val bad_vars = jkbadvars(phi, fmas);
      val e = stm.jkexpr
      val subs = e.flatten_subjexprs_one
      val dsubs = flatten.divide_subjexprs(subs)
      val good_subs = fsts(dsubs._1)
      val rest_subs = fsts(dsubs._2)
      val confl_vars = dsubs._3
      val fla_expr = rest_subs.head
      // conflicting variables are renamed to fresh ones, linked by equations
      val new_vars = variables.get_new_vars_if_needed(confl_vars, bad_vars)
      // map2 pairs the lists position by position, so each equation links one conflicting variable
      // to the fresh variable made for it.
      val new_eqs = map2(mkeq, confl_vars, new_vars)
      val new_goods = jk.replace_jexprs(good_subs, confl_vars, new_vars);
      val new_e = e.subst_flatten_subjexprs_one(new_goods ::: rest_subs)
      val res = new_e.simplify_jexpr(new_vars ::: bad_vars, bintp)
      val new_jus = res._1.map(e => mkjavaunit(s, tds, mkjkexprstatement(e)))
      val new_phi = mkprogsfma(phi, new_jus, rest_fma)
      List((new_eqs, new_phi))
   }

   def update_jflatten_conflict(tree : Tree, goalinfo : Goalinfo,
                                rulerestarg : Rulerestarg) : List[Goalinfo] =
      goalinfo.update_generic(tree, rulerestarg)

   def jflatten_conflict_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                                  rulearg : Rulearg) : Testresult =
      generic_test_arg(is_jflatten_conflict_fma_plus)(seq, goalinfo, devinfo, rulearg)

   def jflatten_conflict_test(seq : Seq, goalinfo : Goalinfo,
                              devinfo : Devinfo) : Testresult =
      generic_test(is_jflatten_conflict_fma_plus)(seq, goalinfo, devinfo)

   def jflatten_conflict_rule_arg(seq : Seq, goalinfo : Goalinfo,
                                  testresult : Testresult, devinfo : Devinfo,
                                  rulearg : Rulearg) : Ruleresult =
      genericx_rule_arg("jflatten conflict")(
                        jflatten_conflict_subst)(seq, goalinfo, testresult, devinfo,
                        rulearg)

   def jflatten_conflict_rule(seq : Seq, goalinfo : Goalinfo,
                              testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jflatten conflict")(is_jflatten_conflict_fma_plus)(
                        jflatten_conflict_subst)(seq, goalinfo, testresult, devinfo)

/* ***********************************************************
* junchecked
* *********************************************************** */

   def is_junchecked_fma(phi : Expr, unit_info : Unitinfo) : Boolean = orl(
        phi.progfmap && phi.prog.javaunitp && phi.prog.jkstatement.jkexprstatementp &&
        { val xe = phi.prog.jkstatement.jkexpr
          // An unchecked cast is inserted only when the autoboxing rule does not match, so the two
          // rules never both apply to the same formula.
          unchecked_cast_needed(xe) && !phi.is_jautoboxing_fma(unit_info)
        }, false)

   /**
    * Uses the statement's local variable, right-hand side and type: the right-hand side is wrapped
    * in a reference cast to the assignment's type, giving x = (T) e. Returns one goal with no side
    * formulas and no jjump_goal entry.
    */
   def junchecked_subst[A, B](phi : Expr, fmas : A, unit_info : B) : List[(List[Expr], Expr)] = {
      val stm = phi.prog.jkstatement
      val s = phi.prog.jkxov
      val tds = phi.prog.jktypedeclarations
      val rest_fma = phi.fma
      val xe = stm.jkexpr
      val e = xe.jkexpr
      val ty = xe.jktype
      val new_e = mkjkrefcast(ty, e, ty)
      val new_xe = mkjklocvarassign(xe.jkxov, new_e, ty)
      val new_stm = mkjkexprstatement(new_xe)
      val new_ju = mkjavaunit(s, tds, new_stm)
      val new_phi = mkprogsfma(phi, List(new_ju), rest_fma)
      val eqs = List()
      List((eqs, new_phi))
   }

   def update_junchecked(tree : Tree, goalinfo : Goalinfo,
                         rulerestarg : Rulerestarg) : List[Goalinfo] =
         goalinfo.update_generic(tree, rulerestarg)

   def junchecked_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                           rulearg : Rulearg) : Testresult = 
         generic_test_arg(is_junchecked_fma)(seq, goalinfo, devinfo, rulearg)

   def junchecked_test(seq : Seq, goalinfo : Goalinfo,
                       devinfo : Devinfo) : Testresult = 
         generic_test(is_junchecked_fma)(seq, goalinfo, devinfo)

   def junchecked_rule_arg(seq : Seq, goalinfo : Goalinfo,
                           testresult : Testresult, devinfo : Devinfo,
                           rulearg : Rulearg) : Ruleresult =
         genericx_rule_arg("junchecked")(junchecked_subst)(
                           seq, goalinfo, testresult, devinfo, rulearg)

   def junchecked_rule(seq : Seq, goalinfo : Goalinfo,
                       testresult : Testresult, devinfo : Devinfo) : Ruleresult =
         genericx_rule("junchecked")(is_junchecked_fma)(junchecked_subst)(seq,
                           goalinfo, testresult, devinfo)

/* ***********************************************************
* jautoboxing
* *********************************************************** */

   def update_jautoboxing(tree : Tree, goalinfo : Goalinfo,
                          rulerestarg : Rulerestarg) : List[Goalinfo] =
      // The predicate and subst for autoboxing are not in this object: is_jautoboxing_fma is
      // called on the formula, and autoboxing.jautoboxing_subst builds the goals.
      goalinfo.update_generic(tree, rulerestarg)

   def jautoboxing_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                            rulearg : Rulearg) : Testresult =
      generic_test_arg(_.is_jautoboxing_fma(_))(seq, goalinfo, devinfo, rulearg)

   def jautoboxing_test(seq : Seq, goalinfo : Goalinfo,
                        devinfo : Devinfo) : Testresult =
      generic_test(_.is_jautoboxing_fma(_))(seq, goalinfo, devinfo)

   def jautoboxing_rule_arg(seq : Seq, goalinfo : Goalinfo,
                            testresult : Testresult, devinfo : Devinfo, rulearg :
                            Rulearg) : Ruleresult =
      genericx_rule_arg("jautoboxing")(autoboxing.jautoboxing_subst)( 
                        seq, goalinfo, testresult, devinfo, rulearg)

   def jautoboxing_rule(seq : Seq, goalinfo : Goalinfo,
                        testresult : Testresult, devinfo : Devinfo) : Ruleresult =
      genericx_rule("jautoboxing")(_.is_jautoboxing_fma(_))(autoboxing.jautoboxing_subst)(seq, 
                        goalinfo, testresult, devinfo)

}

/**
 * Mixed into Expr through the self-type, so is_jexbin_fma is called on a formula directly, as the
 * placeholder lambdas in the jexbin wrappers do.
 */
trait LiteralizeExpr { this: Expr => 

   /**
    * A bare binary expression that may throw, or one on the right of a local variable assignment,
    * qualifies only when both operands are basic, because jexbin_subst reads both with
    * get_basic_jexpr.
    */
   def is_jexbin_fma[A](unit_info : A) : Boolean = orl(
      progfmap && prog.javaunitp && prog.jkstatement.jkexprstatementp &&
      { val xe = prog.jkstatement.jkexpr
        val jkexpression = if (xe.jkexbinexprp) xe
             else if (xe.jklocvarassignp && xe.jkexpr.jkexbinexprp) xe.jkexpr
             else fail
        jkexpression.jkexpr1.is_basic_jexpr && jkexpression.jkexpr2.is_basic_jexpr
      }, false)
}
