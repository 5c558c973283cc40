/*
 * Builds proof rules for counted loops, Loop(alpha, t), under the program modalities Dia, Sdia and
 * Box. There are three kinds of rule: a "loop" rule that splits on whether t is zero, an "unwind"
 * rule that peels off one iteration, and an "exit" rule that drops a loop that runs zero times.
 * For each kind, a test function checks the shape of the selected formula and a modify function
 * returns the formulas that replace it. Both are handed to RuleGenerator, which produces the test,
 * rule and update entry points. The right-hand modify functions also accept an existential ∃n over
 * a loop, while the left-hand ones only take the plain modal formula. A body of the form "if eps
 * then beta else skip" gets a variant that splits on the guard eps.
 */
package kiv.rule

import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.expr.{Box, Sdia, Dia, Ex, Xov, Ap, Expr, Numint, FormulaFctExpr, formulafct, Vl1}
import kiv.expr.FormulaPattern._
import kiv.prog.{Prog, Loop, If, Comp, Asg, Parasg1, Skip, progfct}
import kiv.kivstate.Devinfo
import kiv.proof.{treeconstrs, Tree, Seq, Goalinfo, Maingoaltype}
import kiv.signature.{defnewsig, globalsig}
import kiv.simplifier.{Forwardsimpinfo, plsimplifier}

object looprules {

   /**
    * Nat-typed constants. They are used to build count terms and, through ==, to recognise counts
    * written as 1 or 0 in the tests below.
    */
   private val one = Numint(1, globalsig.nat_type)
   private val zero = Numint(0, globalsig.nat_type)

   /**
    * Replaces the variable n in psi by n+1, built with Nat.PlusOne. The existential cases use it
    * after one unrolled iteration: psi = (n < 5) becomes (n+1 < 5).
    */
   def incn(psi : Expr, n : Xov) : Expr =
      psi.subst(List(n), List(Nat.PlusOne(n)), false, false)

   /**
    * Replaces n in psi by the constant 0. This gives the instance of the quantified formula where
    * the loop has run zero more times.
    */
   def setzero(psi : Expr, n : Xov) : Expr =
      psi.subst(List(n), List(zero), false, false)

   /**
    * Case-split for the loop rule on the right. Each returned formula becomes one premise, so the
    * existential case with an if-skip body yields two premises and the other cases yield one or
    * two.
    */
   def modify_loop_r_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] =
      // Existential case: phi is ∃n-list over a formula whose leading statement is the loop.
      // split_leadingstm brings the loop to the front, and mkD rewraps a program around a formula
      // with the same modality as loopfma.
      if (phi.exp) {
         val loopfma = phi.fma.split_leadingstm
         val loopprog = loopfma.prog
         def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(loopfma, the_prog, rest_fma)
         val psi = loopfma.fma
         val alpha = loopprog.prog
         val nl = phi.vl
         // Only the first quantified variable is shifted by incn and setzero. Any further
         // variables in nl are carried through unchanged inside Ex(nl, ...).
         val n = nl.varlist1.head
         // When the body is "if eps then beta else skip", an iteration with eps false changes
         // nothing. So the split is on eps rather than on the number of iterations left.
         if (alpha.ifp && alpha.prog2 == Skip) {
            val beta = alpha.prog1; val eps = alpha.bxp;
            // With ¬eps, psi must already hold. The quantifier is kept only when n is still free
            // in psi, which avoids a vacuous ∃. With eps, either zero iterations remain (psi[0/n])
            // or beta runs and the loop continues with the shifted formula psi[n+1/n].
            List(Imp(Neg(eps),if ((psi.free).contains(n)) Ex(nl, psi)  else psi),
                 Imp(eps, Dis(setzero(psi, n), mkD(beta, (Ex(nl, mkD(loopprog, incn(psi, n))))))))
         } else List(Dis(setzero(psi, n), mkD(alpha, Ex(nl, mkD(loopprog, incn(psi, n))))))
      } else {
         // Plain case: t is the count expression of the loop and psi is the formula after it.
         def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(phi, the_prog, rest_fma)
         val loopprog = phi.prog; val t = loopprog.cxp
         val psi = phi.fma; val alpha = loopprog.prog
         if (alpha.ifp && alpha.prog2.skipp) {
            val eps = alpha.bxp; val beta = alpha.prog1
            // critvars are the variables that the body assigns and that also occur in t. After
            // alpha runs, t would evaluate with changed values, so the rest of the count must
            // refer to copies saved before alpha.
            val critvars = detintersection(alpha.asgv, t.free)
            // Fresh variables, one per critical variable, chosen to clash with nothing in phi or
            // the rest of the sequent.
            val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
            // Example: if t = x and alpha assigns x, then critvars = [x], newvars = [x0] and rent
            // = x0.
            val rent = t.replace(critvars, newvars, false)
            // One iteration of beta followed by the loop with count rent - 1. For the example this
            // gives beta; loop alpha times (x0 - 1).
            val betaloopalpha = Comp(beta, Loop(alpha, Nat.MinusOne(rent)))
            // Without critical variables, t needs no saving. Otherwise a parallel assignment
            // newvars := critvars runs first: x0 := x; beta; loop ... (x0 - 1).
            val nvcvprog = if (critvars.isEmpty) betaloopalpha
            else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), betaloopalpha)
            // The first premise covers no iterations left or a false guard, where only psi
            // remains. The second covers a count above zero with eps true, where the unrolled
            // program must establish psi.
            List(Imp(Dis(Eq(t, zero), Neg(eps)), psi),
                 Imp(Con(Neg(Eq(t, zero)), eps), mkD(nvcvprog, psi)))
         } else {
            // Same renaming as above. Here the unrolled step runs alpha itself, because there is
            // no guard to consult.
            val critvars = detintersection(alpha.asgv, t.free)
            val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
            val rent = t.replace(critvars, newvars, false)
            val alphaloopalpha = Comp(alpha, Loop(alpha, Nat.MinusOne(rent)))
            val nvcvprog = if (critvars.isEmpty) alphaloopalpha
                           else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), alphaloopalpha)
            // t = 0 leaves psi. Otherwise one alpha followed by rent - 1 iterations, e.g. t = 3
            // runs alpha and then a loop of 2.
            List(Imp(Eq(t, zero), psi),
                 Imp(Neg(Eq(t, zero)), mkD(nvcvprog, psi)))
         }
      }

   /**
    * Left-hand counterpart for the plain loop formula. The same two cases are returned as
    * conjunctions instead of implications, since they describe facts assumed in the antecedent.
    */
   def modify_loop_l_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] = {
      def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(phi, the_prog, rest_fma)
      val loopprog = phi.prog; val t = loopprog.cxp
      val psi = phi.fma; val alpha = loopprog.prog
      if (alpha.ifp && alpha.prog2.skipp) {
         val eps = alpha.bxp; val beta = alpha.prog1
         val critvars = detintersection(alpha.asgv, t.free)
         val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
         val rent = t.replace(critvars, newvars, false)
         val betaloopalpha = Comp(beta, Loop(alpha, Nat.MinusOne(rent)))
         val nvcvprog = if (critvars.isEmpty) betaloopalpha
         else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), betaloopalpha)
         // Either no iteration is left or the guard is false, so psi is assumed. Or t ≠ 0 and eps
         // hold, so the unrolled program formula is assumed.
         List(Con(Dis(Eq(t, zero), Neg(eps)), psi),
              Con(Con(Neg(Eq(t, zero)), eps), mkD(nvcvprog, psi)))
      } else {
         val critvars = detintersection(alpha.asgv, t.free)
         val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
         val rent = t.replace(critvars, newvars, false)
         val alphaloopalpha = Comp(alpha, Loop(alpha, Nat.MinusOne(rent)))
         val nvcvprog = if (critvars.isEmpty) alphaloopalpha
                        else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), alphaloopalpha)
         List(Con(Eq(t, zero), psi),
              Con(Neg(Eq(t, zero)), mkD(nvcvprog, psi)))
      }
   }

   /**
    * Applicability predicates for the loop rule; they delegate to the shape tests defined on Expr.
    */
   def loop_l_pred(phi : Expr, devinfo : Devinfo) = phi.loop_l_test_phi
   def loop_r_pred(phi : Expr, devinfo : Devinfo) = phi.loop_r_test_phi
   /**
    * Thin wrappers that specialise RuleGenerator's right and left test builders, with and without
    * an explicit rule argument, to the loop predicates.
    */
   def loop_r_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_right(loop_r_pred)(x0, x1, x2, x3)
   def loop_l_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_left(loop_l_pred)(x0, x1, x2, x3)
   def loop_r_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_right(loop_r_pred)(x0, x1, x2)
   def loop_l_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_left(loop_l_pred)(x0, x1, x2)

   /**
    * Applies modify_loop_r_fun to the chosen succedent formula under the rule name "loop right".
    */
   def loop_r_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_r_rule_arg("loop right", modify_loop_r_fun _)(x0, x1, x2, x3, x4)

   def loop_l_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_l_rule_arg("loop left", modify_loop_l_fun _)(x0, x1, x2, x3, x4)

   def loop_r_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_right("loop right", loop_r_pred _, loop_r_rule_arg _)(x0, x1, x2, x3)

   def loop_l_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_left("loop left", loop_l_pred _, loop_l_rule_arg _)(x0, x1, x2, x3)

   /**
    * Bookkeeping after a loop rule is applied; RuleGenerator's generic updater covers both sides.
    */
   def update_loop_r_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)
   def update_loop_l_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)


   /**
    * Stricter unwind test used for automation. It looks only at the first succedent formula and
    * accepts cases where one iteration can surely be peeled off.
    */
   def strong_loop_unwind_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
         // Only main goals with a nonzero succedent main-formula number qualify.
         if (goalinfo.goaltype != Maingoaltype || goalinfo.sucmainfmano == 0)
            return Notestres
         val phi = seq.suc.head
         // An existential is rebuilt as Ex over the split formula, so the patterns below can see
         // the loop directly under the quantifier.
         val phi1 = if (phi.exp) Ex(phi.vl, phi.fma.split_leadingstm) else phi.split_leadingstm
         phi1 match {
            // The count has the form _ + 1, succ(_) or 1, so at least one iteration runs. Only Dia
            // and Sdia are accepted; Box is not.
            case Dia(Loop(_, Ap(globalsig.nat_add, List(_, e))), _) if one == e => return Oktestres
            case Sdia(Loop(_, Ap(globalsig.nat_add, List(_, e))), _) if one == e => return Oktestres
            case Dia(Loop(_, Ap(globalsig.nat_succ, List(_))), _) => return Oktestres
            case Sdia(Loop(_, Ap(globalsig.nat_succ, List(_))), _) => return Oktestres
            case Dia(Loop(_, e), _) if one == e => return Oktestres
            case Sdia(Loop(_, e), _) if one == e => return Oktestres
            case _ =>
         }

         // Existential forms where the count is cvar + 1 or succ(cvar). They are rejected when the
         // body mentions cvar, since unrolling would then touch the quantified variable.
         phi1 match {
            case Ex(Vl1(List(cvar : Xov)), Dia(Loop(alpha, Ap(globalsig.nat_add, List(cvar1, e))), _)) if one == e && cvar == cvar1 =>
               return if (alpha.variables.contains(cvar)) Notestres else Oktestres
            case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(alpha, Ap(globalsig.nat_add, List(cvar1, e))), _)) if one == e && cvar == cvar1 =>
               return if (alpha.variables.contains(cvar)) Notestres else Oktestres
            case Ex(Vl1(List(cvar : Xov)), Dia(Loop(alpha, Ap(globalsig.nat_succ, List(cvar1))), _)) if cvar == cvar1 =>
               return if (alpha.variables.contains(cvar)) Notestres else Oktestres
            case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(alpha, Ap(globalsig.nat_succ, List(cvar1))), _)) if cvar == cvar1 =>
               return if (alpha.variables.contains(cvar)) Notestres else Oktestres
            // The bare count cvar carries no evidence of an iteration. The test passes only if the
            // antecedent holds a Dia formula whose leading program is exactly alpha.
            case Ex(Vl1(List(cvar : Xov)), Dia(Loop(alpha, cvar0), _)) if cvar == cvar0 =>
               if (alpha.variables.contains(cvar))
                  return Notestres
               return if (seq.ant.exists(psi => psi.diap && (psi.split_leadingstm.prog == alpha))) Oktestres else Notestres
            // The Sdia variant asks for an Sdia formula with the same leading program in the
            // antecedent.
            case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(alpha, cvar0), _)) if cvar == cvar0 =>
               if (alpha.variables.contains(cvar))
                  return Notestres
               return if (seq.ant.exists(psi => psi.sdiap && (psi.split_leadingstm.prog == alpha))) Oktestres else Notestres
            case _ => Notestres
         }
   }

   /**
    * Unwind test shared by both sides. The counts accepted are 1, succ(_) and a sum with 1 on
    * either side, under Dia, Sdia or Box.
    */
   def loop_unwind_test(leftp : Boolean)(phi0 : Expr, devinfo : Devinfo) = {
      val phi = if (phi0.exp) Ex(phi0.vl, phi0.fma.split_leadingstm) else phi0
      phi match {
         case Dia(Loop(_, e), _) if one == e => true
         case Sdia(Loop(_, e), _) if one == e => true
         case Dia(Loop(_, Ap(globalsig.nat_succ, _)), _) => true
         case Sdia(Loop(_, Ap(globalsig.nat_succ, _)), _) => true
         case Dia(Loop(_, Ap(globalsig.nat_add, List(a, b))), _) if one == a || one == b => true
         case Sdia(Loop(_, Ap(globalsig.nat_add, List(a, b))), _) if one == a || one == b => true
         case Box(Loop(_, e), _) if one == e => true
         case Box(Loop(_, Ap(globalsig.nat_succ, _)), _) => true
         case Box(Loop(_, Ap(globalsig.nat_add, List(a, b))), _) if one == a || one == b => true
         // The left rule stops here. Only the right rule also takes the existential forms below.
         case _ if leftp => false
         // Under Dia, the counts cvar, succ(cvar) and cvar + 1 qualify; 1 + cvar is not in this
         // list.
         case Ex(Vl1(List(cvar : Xov)), Dia(Loop(_, cvar0), _))
            if cvar0 == cvar || cvar0 == Ap(globalsig.nat_succ, List(cvar)) || cvar0 == Ap(globalsig.nat_add, List(cvar, one)) => true
         case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(alpha, cvar0), _))
            if cvar0 == cvar || cvar0 == Ap(globalsig.nat_succ, List(cvar)) || cvar0 == Ap(globalsig.nat_add, List(cvar, one)) || cvar0 == Ap(globalsig.nat_add, List(one, cvar)) =>
            // For Sdia and Box, the body must also pass get_procnames_if_deterministicp. If that
            // call fails, orl turns the failure into false.
            orl({ alpha.get_procnames_if_deterministicp; true }, false)
         case Ex(Vl1(List(cvar : Xov)), Box(Loop(alpha, cvar0), _))
            if cvar0 == cvar || cvar0 == Ap(globalsig.nat_succ, List(cvar)) || cvar0 == Ap(globalsig.nat_add, List(cvar, one)) || cvar0 == Ap(globalsig.nat_add, List(one, cvar)) =>
            orl({ alpha.get_procnames_if_deterministicp; true }, false)
        case _ => false
      }
   }

   /**
    * One-premise unwind on the right, without the zero-count alternative. In the existential case
    * an if-skip body adds eps as a conjunct in front of the beta step.
    */
   def modify_loop_unwind_r_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] =
      if (phi.exp) {
         val loopfma = phi.fma.split_leadingstm
         val loopprog = loopfma.prog
         def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(loopfma, the_prog, rest_fma)
         val psi = loopfma.fma
         val alpha = loopprog.prog
         val nl = phi.vl
         val n = nl.varlist1.head
         if (alpha.ifp && alpha.prog2 == Skip) {
            val beta = alpha.prog1; val eps = alpha.bxp;
            List(Con(eps, mkD(beta, Ex(nl, mkD(loopprog, incn(psi, n))))))
         } else List(mkD(alpha, Ex(nl, mkD(loopprog, incn(psi, n)))))
      } else {
         def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(phi, the_prog, rest_fma)
         val loopprog = phi.prog; val t = loopprog.cxp
         val psi = phi.fma; val alpha = loopprog.prog
         if (alpha.ifp && alpha.prog2.skipp) {
            val eps = alpha.bxp; val beta = alpha.prog1
            val critvars = detintersection(alpha.asgv, t.free)
            val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
            val rent = t.replace(critvars, newvars, false)
            val betaloopalpha = Comp(beta, Loop(alpha, Nat.MinusOne(rent)))
            val nvcvprog = if (critvars.isEmpty) betaloopalpha
            else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), betaloopalpha)
            // Uses the same saved-variable program as the loop rule. The guard eps is the only
            // side condition conjoined here.
            List(Con(eps, mkD(nvcvprog, psi)))
         } else {
            val critvars = detintersection(alpha.asgv, t.free)
            val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
            val rent = t.replace(critvars, newvars, false)
            val alphaloopalpha = Comp(alpha, Loop(alpha, Nat.MinusOne(rent)))
            val nvcvprog = if (critvars.isEmpty) alphaloopalpha
                           else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), alphaloopalpha)
            // The count must be nonzero and the unrolled program must establish psi. For example,
            // t = 1 gives 1 ≠ 0 ∧ <alpha; loop alpha times 0>psi.
            List(Con(Neg(Eq(t, zero)), mkD(nvcvprog, psi)))
         }
      }

   /**
    * Left unwind: the unrolled formula is assumed under the same conditions, stated as an
    * implication.
    */
   def modify_loop_unwind_l_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] = {
      def mkD(the_prog : Prog, rest_fma : Expr) : Expr = progfct.mkcprogfma(phi, the_prog, rest_fma)
      val loopprog = phi.prog; val t = loopprog.cxp
      val psi = phi.fma; val alpha = loopprog.prog
      if (alpha.ifp && alpha.prog2.skipp) {
         val eps = alpha.bxp; val beta = alpha.prog1
         val critvars = detintersection(alpha.asgv, t.free)
         val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
         val rent = t.replace(critvars, newvars, false)
         val betaloopalpha = Comp(beta, Loop(alpha, Nat.MinusOne(rent)))
         val nvcvprog = if (critvars.isEmpty) betaloopalpha
                        else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), betaloopalpha)
         List(Imp(Con(Neg(Eq(t,zero)), eps), mkD(nvcvprog, psi)))
      } else {
         val critvars = detintersection(alpha.asgv, t.free)
         val newvars = defnewsig.new_xov_list(critvars, detunion(phi.variables, restseq.variables))
         val rent = t.replace(critvars, newvars, false)
         val alphaloopalpha = Comp(alpha, Loop(alpha, Nat.MinusOne(rent)))
         val nvcvprog = if (critvars.isEmpty) alphaloopalpha
                        else Comp(Parasg1(map2((x : Xov, y : Expr) => Asg(x, y), newvars, critvars)), alphaloopalpha)
         List(Imp(Neg(Eq(t, zero)), mkD(nvcvprog, psi)))
      }
   }


   def loop_unwind_r_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_right(loop_unwind_test(false))(x0, x1, x2, x3)
   def loop_unwind_l_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_left(loop_unwind_test(true))(x0, x1, x2, x3)
   def loop_unwind_r_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_right(loop_unwind_test(false))(x0, x1, x2)
   def loop_unwind_l_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_left(loop_unwind_test(true))(x0, x1, x2)

   def loop_unwind_r_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_r_rule_arg("loop unwind right", modify_loop_unwind_r_fun _)(x0, x1, x2, x3, x4)

   def loop_unwind_l_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_l_rule_arg("loop unwind left", modify_loop_unwind_l_fun _)(x0, x1, x2, x3, x4)

   def loop_unwind_r_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_right("loop unwind right", loop_unwind_test(false) _, loop_unwind_r_rule_arg _)(x0, x1, x2, x3)

   def loop_unwind_l_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_left("loop unwind left", loop_unwind_test(true) _, loop_unwind_l_rule_arg _)(x0, x1, x2, x3)

   def update_loop_unwind_r_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)
   def update_loop_unwind_l_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)


   /**
    * Exit test. It returns a Testresult rather than a Boolean, so a guard-based case can defer to
    * a logic test on the sequent.
    */
   def loop_exit_test(leftp : Boolean)(phi0 : Expr, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) = {
      val phi = if (phi0.exp) Ex(phi0.vl, phi0.fma.split_leadingstm) else phi0
      phi match {
         // The backticks make the pattern compare against the constant zero instead of binding a
         // new name.
         case Dia(Loop(_, `zero`), _) => Oktestres
         case Box(Loop(_, `zero`), _) => Oktestres
         case Sdia(Loop(_, `zero`), _) => Oktestres
         // An if-skip body can be left once the negated guard ¬psi is shown for the current
         // sequent by logic_test_uniform.
         case Dia(Loop(If(psi, _, Skip), _), _) => RuleGenerator.logic_test_uniform(Neg(psi), seq, goalinfo, devinfo, true)
         case Box(Loop(If(psi, _, Skip), _), _) => RuleGenerator.logic_test_uniform(Neg(psi), seq, goalinfo, devinfo, true)
         case Sdia(Loop(If(psi, _, Skip), _), _) => RuleGenerator.logic_test_uniform(Neg(psi), seq, goalinfo, devinfo, true)
         case _ if leftp => Notestres
         // Right side only: with an existential count variable, choosing it as 0 exits the loop.
         // modify_loop_exit_r_fun then instantiates n with 0.
         case Ex(Vl1(List(cvar : Xov)), Dia(Loop(_, cvar0), _)) if cvar == cvar0 => Oktestres
         case Ex(Vl1(List(cvar : Xov)), Box(Loop(_, cvar0), _)) if cvar == cvar0 => Oktestres
         case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(_, cvar0), _)) if cvar == cvar0 => Oktestres
         case _ => Notestres
         }
   }

   /**
    * After the exit, the loop disappears. The existential case keeps psi with n set to 0, and the
    * plain case keeps the formula after the loop.
    */
   def modify_loop_exit_r_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] =
      if (phi.exp) {
         val loopfma = phi.fma.split_leadingstm
         val psi = loopfma.fma
         val nl = phi.vl
         val n = nl.varlist1.head
        List(setzero(psi, n))
      } else phi.fma :: Nil

   /**
    * On the left, the formula after the loop is assumed directly.
    */
   def modify_loop_exit_l_fun(phi : Expr, restseq : Seq, devinfo : Devinfo) : List[Expr] = {
      val psi = phi.fma
      List(psi)
   }


   /**
    * Stricter exit test for the first succedent formula. Any fail inside, including an unmatched
    * shape or a failed cast, yields Notestres through the outer orl.
    */
   def strong_loop_exit_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = orl ({
      if (goalinfo.sucmainfmano == 0)
         fail
      val sysinfo = devinfo.devinfosysinfo
      val phi = seq.suc.head
      val phi1 = phi.asInstanceOf[FormulaFctExpr].split_leadingstm
      // A literal zero count needs no further check.
      if ((phi1.diap || phi1.boxp || phi1.sdiap) && phi1.prog.loopp && phi1.prog.cxp == zero)
         Oktestres
      else {
         // tests holds the negated guard plus a second disjunct to prove. quantp marks the
         // existential form, where the outcome of the logic test is not used.
         val (tests, quantp) = orl({
            phi1 match {
               case Ex(Vl1(List(cvar : Xov)), Dia(Loop(If(psi, _, Skip), cvar0), fma)) if cvar == cvar0
               => (List(Neg(psi), fma), true)
               case Ex(Vl1(List(cvar : Xov)), Sdia(Loop(If(psi, _, Skip), cvar0), fma)) if cvar == cvar0
               => (List(Neg(psi), fma), true)
               case Ex(Vl1(List(cvar : Xov)), Box(Loop(If(psi, _, Skip), cvar0), fma)) if cvar == cvar0
               => (List(Neg(psi), fma), true)
               case _ => fail
            }
              }, {
            // Non-existential if-skip: the second disjunct is false, so the proof must come from
            // ¬psi alone.
            val psi = (phi1 match {
               case Dia(Loop(If(psi0, _, Skip), _), _) => psi0
               case Sdia(Loop(If(psi0, _, Skip), _), _) => psi0
               case Box(Loop(If(psi0, _, Skip), _), _) => psi0
               case _ => fail
            })
            (List(Neg(psi), globalsig.bool_false), false)
                  })
         val antfmas = seq.ant
         val split_antfmas = FlatMap((_ : Expr).split_conjunction, antfmas)
         // no counts the leading antecedent formulas to skip: the main-formula count, plus one
         // when an induction hypothesis is present.
         val no = if (goalinfo.indhypp)
            1 + goalinfo.antmainfmano
         else goalinfo.antmainfmano
         val syoptions = sysinfo.sysoptions
         val simpstuff = sysinfo.sysdatas.datasimp
         // conjuncts of the second test that are not already in the antecedent
         val phitests = tests(1).asInstanceOf[FormulaFctExpr].split_conjunction
         // Conjuncts of the second test that are already in the split antecedent are dropped. For
         // example, with fma = a ∧ b and a in the antecedent, only b is kept.
         val nomemphitests = phitests.filterNot(te => split_antfmas.contains(te))
         // The leftover conjunction is added as a disjunct only when all its parts are
         // propositional. Otherwise only ¬guard is tested.
         val pltests = if (nomemphitests.forall(_.plfmap))
            List(tests.head, formulafct.mk_t_f_conjunction(nomemphitests))
         else
            List(tests.head)
         // Forward rules come from the simplifier data, and any cut formulas come from the goal's
         // "forward" heuristic info, with Nil when that lookup fails.
         val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules, orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist ,Nil))
         // Checks whether the kept antecedent formulas prove the disjunction of the tests, using
         // the system's simplifier rules and options.
         val testres = plsimplifier.logic_test(treeconstrs.mkseq(antfmas.drop(no), Nil),
            formulafct.mk_disjunction(pltests), simpstuff, syoptions, initialforwardinfo, false)
         if (quantp) Oktestres else testres
      }
   }, Notestres)

   /**
    * Wrappers over RuleGenerator's testres variants, which pass the sequent and goal info through
    * to loop_exit_test.
    */
   def loop_exit_r_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_right_testres(loop_exit_test(false))(x0, x1, x2, x3)
   def loop_exit_l_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult =
      RuleGenerator.gen_test_arg_left_testres(loop_exit_test(true))(x0, x1, x2, x3)
   def loop_exit_r_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_right_testres(loop_exit_test(false))(x0, x1, x2)
   def loop_exit_l_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult =
      RuleGenerator.gen_test_left_testres(loop_exit_test(true))(x0, x1, x2)

   /**
    * Applies modify_loop_exit_r_fun to the chosen succedent formula under the rule name "loop exit
    * right".
    */
   def loop_exit_r_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_r_rule_arg("loop exit right", modify_loop_exit_r_fun _)(x0, x1, x2, x3, x4)

   def loop_exit_l_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult =
      RuleGenerator.gen_l_rule_arg("loop exit left", modify_loop_exit_l_fun _)(x0, x1, x2, x3, x4)

   def loop_exit_r_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_right_testres("loop exit right", loop_exit_test(false) _, loop_r_rule_arg _)(x0, x1, x2, x3)

   def loop_exit_l_rule(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo) : Ruleresult =
      RuleGenerator.gen_rule_left_testres("loop exit left", loop_exit_test(true) _, loop_l_rule_arg _)(x0, x1, x2, x3)

   /**
    * Update after an exit rule, again by RuleGenerator's generic updater.
    */
   def update_loop_exit_r_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)
   def update_loop_exit_l_rule(x0 : Tree, x1 : Goalinfo, x2 : Rulerestarg) : List[Goalinfo]  =
      RuleGenerator.generic_update_fun(x0, x1, x2)

}
