/*
 * Implements three proof rules that merge two modal formulas about procedure calls. "Execute call"
 * pairs an antecedent formula with a succedent formula, "contract call right" pairs two succedent
 * formulas, and "contract call left" pairs two antecedent formulas. Search helpers scan the
 * sequent and apply a pairwise test (execute_test, or the stricter execute_equal_mod_ac_test) to
 * collect position pairs, and the *_test functions report applicability from these. Each *_rule
 * picks one pair, asking the user when there are several, and its *_rule_arg builds the proof tree
 * through execute_call, contract_call_r or contract_call_l. Each builder rotates the pair to the
 * front, splits off the leading statement, equates the call arguments in a side premise and links
 * the two postconditions through shared result values.
 */
package kiv.rule

import kiv.expr.{Dia, Expr, Xov}
import kiv.expr.exprconstrs.{mkbox, mkdia, mksdia}
import kiv.expr.exprfuns.{count_leading_asgs, mk_con_equation, mkcon, mkeq}
import kiv.expr.formulafct.get_values_for_vars
import kiv.expr.variables.get_new_static_vars_if_needed
import kiv.gui.outputfunctions
import kiv.java.lemmas
import kiv.kivstate.Devinfo
import kiv.printer.prettyprint.lformat
import kiv.proof.{Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.signature.globalsig.bool_true
import kiv.simplifier.Datasimpstuff
import kiv.tl.itl
import kiv.util.basicfuns._
import kiv.util.primitive.{forall2, fsts, map2, position_test_max_h, snds}


/**
 * Every rule here reports an unusable input by calling fail, and orl(a, b) turns such a failure in
 * a into the value of b. Sequent positions are 1-based throughout.
 */
object contractexecute {

/**
 * Returns the flags (corr, equiv, keep), chosen by the modality of each formula: diap, sdiap, or
 * neither. With execp the l_not_rp flag is ignored; otherwise it selects the left-contract table
 * or the other branch. Some combinations call fail instead of returning. Example: with execp true,
 * phi1.sdiap and phi2.sdiap yield (true, true, false).
 */
def exec_contract_call_indet_corr_weak(phi1 : Expr, phi2 : Expr, execp : Boolean, l_not_rp : Boolean) = {
   if (execp) {
      if (phi1.diap) { if (phi2.diap) (true, false, false) else if (phi2.sdiap) (false, false, false) else (false, false, false) }
      else if (phi1.sdiap) { if (phi2.diap) (true, false, false) else if (phi2.sdiap) (true, true, false) else (true, true, false) }
      else { if (phi2.diap) fail else if (phi2.sdiap) fail else (true, false, false) } }
   else {
      if (l_not_rp) {
         if (phi1.diap) { if (phi2.diap) (false, false, false) else if (phi2.sdiap) (true, true, true) else (true, false, false) }
         else if (phi1.sdiap) { if (phi2.diap) (true, true, true) else if (phi2.sdiap) (true, true, true) else (true, false, true) }
         else /* phi1 in edia */ { if (phi2.diap) (true, false, false) else if (phi2.sdiap) (true, false, true) else fail } }
      else /* r_ex */ {
         if (phi1.diap) { if (phi2.diap) fail else if (phi2.sdiap) fail else (true, false, false) }
         else if (phi1.sdiap) { if (phi2.diap) fail else if (phi2.sdiap) fail else (false, false, false) }
         else /* phi1 in edia */ { if (phi2.diap) (true, false, false) else if (phi2.sdiap) (false, false, false) else (false, false, false) } } } }



/**
 * Decides whether two formulas with leading programs can be combined. Equal programs pass when the
 * corr flag is set, when the program is a Java unit, or when get_procnames_if_deterministicp
 * succeeds. Two Java units are judged by lemmas.execute_jcall_test. Two calls, or two bcalls with
 * equal cxp, need the same procedure and either the corr flag or a deterministic procedure. Any
 * other pair, and any failure inside, yields false. simp_stuff is not read.
 */
def execute_test[A, B](phi10 : Expr, phi20 : Expr, execp : Boolean, l_not_r : Boolean, seq : Seq, simp_stuff : B) = orl ({

   // split_leadingstm exposes the first statement. A formula that is not a program formula makes
   // prog access fail, and the outer orl then returns false.
   val phi1 = phi10.split_leadingstm
   val phi2 = phi20.split_leadingstm
   val alpha = if (phi1.progfmap) phi1.prog else fail
   val beta = if (phi2.progfmap) phi2.prog else fail

   // Only the corr flag matters for this test, so equiv and keep are ignored here.
   val (corr_indetp, equiv_indetp, keep_indetp) = exec_contract_call_indet_corr_weak(phi1, phi2, execp, l_not_r)   
   val the_test = corr_indetp

   if (alpha == beta) the_test || alpha.javaunitp || orl({alpha.get_procnames_if_deterministicp; true}, false)
   else if (alpha.javaunitp && beta.javaunitp) lemmas.execute_jcall_test(alpha, beta, seq)
   else if ((alpha.callp && beta.callp) || (alpha.bcallp && beta.bcallp && alpha.cxp == beta.cxp)) alpha.proc == beta.proc && (the_test || alpha.proc.determp)   
   else false
   
}, false)
   

/**
 * Stricter variant used when only the first match is needed. The flags must be corr and equiv
 * without keep; for example execp true with both formulas sdiap gives (true, true, false), which
 * passes. For matching calls, value arguments must be equal modulo the associative and commutative
 * functions known to the simplifier.
 */
def execute_equal_mod_ac_test(phi10 : Expr, phi20 : Expr, execp : Boolean, l_not_r : Boolean, seq : Seq, simp_stuff : Datasimpstuff) = orl ({

   val phi1 = phi10.split_leadingstm
   val phi2 = phi20.split_leadingstm
   val alpha = if (phi1.progfmap) phi1.prog else fail
   val beta = if (phi2.progfmap) phi2.prog else fail

   val (corr_indetp, equiv_indetp, keep_indetp) = exec_contract_call_indet_corr_weak(phi1, phi2, execp, l_not_r)   
   val the_test = corr_indetp && equiv_indetp && !keep_indetp

   if (alpha == beta) the_test || alpha.javaunitp || orl({alpha.get_procnames_if_deterministicp; true}, false)
   else if (alpha.javaunitp && beta.javaunitp) lemmas.execute_jcall_equal_mod_ac_test(alpha, beta, seq, simp_stuff)
   else if (alpha.callp && beta.callp || (alpha.bcallp && beta.bcallp && alpha.cxp == beta.cxp)) {
      alpha.proc == beta.proc && (the_test || alpha.proc.determp) &&
      {
         // assocfcts and commfcts tell equal_mod_ac which function symbols it may reorder or
         // regroup.
         val ass = simp_stuff.dsimplist.assocfcts
         val com = simp_stuff.dsimplist.commfcts
         val vals_ok = forall2 ((x : Expr, y : Expr) => x.equal_mod_ac(y, ass, com), alpha.apl.avalueparams, beta.apl.avalueparams)    
         // A function procedure without out-parameters assigns nothing, so matching value
         // arguments are enough and the var-parameters are not compared.
         if (!vals_ok) false
         else if (alpha.proc.mode.moutparams.isEmpty && alpha.proc.functp) true
         else {
            // A var-parameter pair is accepted when the two are identical, or when an equation
            // between them in either direction already occurs in the antecedent.
            val anteqs = seq.ant.filter(_.eqp)
            forall2 ((x : Expr, y : Expr) => x == y || anteqs.contains(mkeq(x, y)) || anteqs.contains(mkeq(y, x)),
                     alpha.apl.avarparams, beta.apl.avarparams)
         }
      }
   }
   else false

}, false)               


/**
 * Collects pairs from one side of the sequent. For each pos up to max, the head formula of the
 * remaining list is tested against every later formula, so each unordered pair is visited once.
 * Example with three formulas: pos 1 is tested against 2 and 3, pos 2 against 3, and pos 3 against
 * nothing. The later formula is passed as the first test argument, with execp false.
 */
def get_contract_fma_h[A,B,C](pos : Int, flist : List[A], max : Int, l_not_r : Boolean, seq : B, test_fun : (A,A,Boolean,Boolean,B,C) => Boolean, first_or_all : Boolean, simp_stuff : C) : List[List[Fmapos]] =
   if (pos > max) Nil
   else {
      val left_or_right = if (l_not_r) Leftloc else Rightloc
      // The scan of later positions starts at pos+1 so that a formula is never paired with itself.
      val posses = position_test_max_h(flist.tail, pos+1, max, ((x : A) => test_fun(x, flist.head, false, l_not_r, seq, simp_stuff)), first_or_all)
      val the_pos = Fmapos(left_or_right, pos)
      val res = for (x <- posses) yield List(the_pos, Fmapos(left_or_right, x))
      // In first_or_all mode the recursion stops at the first pos that has any match; otherwise
      // the results of all positions are appended.
      if (!res.isEmpty && first_or_all) res
      else res ::: get_contract_fma_h(pos+1, flist.tail, max, l_not_r, seq, test_fun, first_or_all, simp_stuff) }

/**
 * Antecedent search bounded by antmainfmano, with l_not_r set to true.
 */
def get_contract_fma_l[A](seq : Seq, info : Goalinfo, test_fun : (Expr,Expr,Boolean,Boolean,Seq,A) => Boolean, first_or_all : Boolean, simp_stuff : A) =
   get_contract_fma_h[Expr,Seq,A](1, seq.ant, info.antmainfmano, true, seq, test_fun, first_or_all, simp_stuff)

/**
 * Succedent search bounded by sucmainfmano, with l_not_r set to false.
 */
def get_contract_fma_r[A](seq : Seq, info : Goalinfo, test_fun : (Expr,Expr,Boolean,Boolean,Seq,A) => Boolean, first_or_all : Boolean, simp_stuff : A) =
   get_contract_fma_h[Expr,Seq,A](1, seq.suc, info.sucmainfmano, false, seq, test_fun, first_or_all, simp_stuff)

/**
 * For each succedent position up to maxr, tests antecedent formulas 1..maxl against that succedent
 * formula with execp true. Each match becomes [Leftloc ant, Rightloc suc], the order that
 * execute_call expects after rotation.
 */
def get_exec_fma_h[A,B,C,D](pos : Int, sucfmas : List[A], maxr : Int, maxl : Int, antfmas : List[B], seq : C, test_fun : (B,A,Boolean,Boolean,C,D) => Boolean, first_or_all : Boolean, simp_stuff : D) : List[List[Fmapos]] =
   if (pos > maxr) Nil
   else {
      // antfmas is passed whole at every step because each succedent formula is compared against
      // the full antecedent; only sucfmas shrinks.
      val posses = position_test_max_h(antfmas, 1, maxl, ((x : B) => test_fun(x, sucfmas.head, true, false, seq, simp_stuff)), first_or_all)
      val rpos = Fmapos(Rightloc, pos)
      val res = for (x <- posses) yield List(Fmapos(Leftloc, x), rpos)
      if (!res.isEmpty && first_or_all) res
      else res ::: get_exec_fma_h(pos+1, sucfmas.tail, maxr, maxl, antfmas, seq, test_fun, first_or_all, simp_stuff) }

/**
 * Applies the exec search to the whole sequent, starting from succedent position 1.
 */
def get_exec_fma[A](seq : Seq, info : Goalinfo, test_fun : (Expr,Expr,Boolean,Boolean,Seq,A) => Boolean, first_or_all : Boolean, simp_stuff : A) =
   get_exec_fma_h[Expr,Expr,Seq,A](1, seq.suc, info.sucmainfmano, info.antmainfmano, seq.ant, seq, test_fun, first_or_all, simp_stuff)
   
/**
 * Returns the first pair that passes the equal-mod-ac test, or fails when none does. The next two
 * helpers do the same for the right side and for exec pairs.
 */
def get_first_equal_mod_ac_contract_fma_l(seq : Seq, info : Goalinfo, simp_stuff : Datasimpstuff) = {
   val res = get_contract_fma_l(seq, info, execute_equal_mod_ac_test, true, simp_stuff)
   if (res.isEmpty) fail else res.head }

def get_first_equal_mod_ac_contract_fma_r(seq : Seq, info : Goalinfo, simp_stuff : Datasimpstuff) = {
   val res = get_contract_fma_r(seq, info, execute_equal_mod_ac_test, true, simp_stuff)
   if (res.isEmpty) fail else res.head }

def get_first_equal_mod_ac_exec_fma(seq : Seq, info : Goalinfo, simp_stuff : Datasimpstuff) = {
   val res = get_exec_fma(seq, info, execute_equal_mod_ac_test, true, simp_stuff)
   if (res.isEmpty) fail else res.head }


/**
 * Lists every pair that passes execute_test, for the rule to offer as a choice. The next two
 * helpers do the same for the right side and for exec pairs.
 */
def get_all_contract_fmas_l[A](seq : Seq, info : Goalinfo, simp_stuff : A) =
   get_contract_fma_l(seq, info, execute_test, false, simp_stuff)

def get_all_contract_fmas_r[A](seq : Seq, info : Goalinfo, simp_stuff : A) =
   get_contract_fma_r(seq, info, execute_test, false, simp_stuff)

def get_all_exec_fmas[A](seq : Seq, info : Goalinfo, simp_stuff : A) =
   get_exec_fma(seq, info, execute_test, false, simp_stuff)

   
// applicability tests for contract call left/right and execute call

def any_contract_fma_l[A](seq : Seq, info : Goalinfo, simp_stuff : A) = {
   // first_or_all is true, so the search can stop at the first position with a match; only
   // emptiness of the result is used.
   val res = get_contract_fma_l(seq, info, execute_test, true, simp_stuff)
   !res.isEmpty }

def any_contract_fma_r[A](seq : Seq, info : Goalinfo, simp_stuff : A) = {
   val res = get_contract_fma_r(seq, info, execute_test, true, simp_stuff)
   !res.isEmpty }

def any_exec_fmas[A](seq : Seq, info : Goalinfo, simp_stuff : A) = {
   val res = get_exec_fma(seq, info, execute_test, true, simp_stuff)
   !res.isEmpty }


/******************************************************************************
* execute/contract procedure call rule
******************************************************************************/

def execute_call_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
   // Applicability without arguments: Oktestres when some antecedent/succedent pair passes
   // execute_test.
   if (any_exec_fmas(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres else Notestres }

/**
 * Checks user-given positions: exactly two, one left and one right in either order, normalized to
 * (antecedent, succedent). Only upper bounds are checked before the pair is indexed and tested
 * with execp true. Any failure yields Notestres.
 */
def execute_call_arg_test[A](seq : Seq, goalinfo : A, devinfo : Devinfo, args : Rulearg) : Testresult = orl ({
   if (!args.fmaposlistargp) fail
   val pos_list = args.thefmaposlist
   if (pos_list.length != 2) fail
   val left_right = if (pos_list.head.theloc.leftlocp) { if (!pos_list(1).theloc.rightlocp) fail else (pos_list.head.thepos, pos_list(1).thepos) }
                    else { if (pos_list(1).theloc.leftlocp) (pos_list(1).thepos, pos_list.head.thepos) else fail }
   val ant_fmas = seq.ant
   val suc_fmas = seq.suc
   if (left_right._1 <= ant_fmas.length && left_right._2 <= suc_fmas.length &&
          execute_test(seq.ant(left_right._1-1), seq.suc(left_right._2-1), true, false, seq, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres
   else Notestres }, Notestres)


/**
 * Builds the execute-call tree. After rotation the chosen antecedent formula heads seq.ant and the
 * succedent formula heads seq.suc. gamma and delta are the remaining formulas.
 */
def execute_call(old_seq : Seq, pos_list : List[Fmapos], devinfo : Devinfo) = {
   val tree1 = old_seq.rotate_fmas_tree(pos_list)
   val seq = tree1.prem(1)
   val fmal = seq.ant.head.split_leadingstm
   val fmar = seq.suc.head.split_leadingstm
   val alpha = fmal.prog
   val beta = fmar.prog
   val phi = fmal.fma
   val psi = fmar.fma
   val gamma = seq.ant.tail
   val delta = seq.suc.tail

   val javap = alpha.javaunitp
   // Different programs means two calls whose arguments may differ. The same program means the
   // whole of alpha runs on both sides.
   val is_exec_contr_call = alpha != beta

   // y_list and z_list are the result locations of each side: var- plus out-parameters for calls,
   // jexecasgvars for Java, or the assigned variables of alpha when both programs are equal.
   val y_list = if (is_exec_contr_call) { if (javap) lemmas.jexecasgvars(alpha) else alpha.apl.avarparams ::: alpha.apl.aoutparams } else alpha.asgvars
   val z_list = if (is_exec_contr_call) { if (javap) lemmas.jexecasgvars(beta) else beta.apl.avarparams ::: beta.apl.aoutparams } else y_list
   // Side condition that the two calls receive equal inputs. A function procedure without
   // out-parameters compares only value arguments and gives bool_true when they are identical.
   // Otherwise var-parameters are equated too, without that identity shortcut. Equal programs need
   // no condition.
   val s_equal_t = if (is_exec_contr_call) {
                      val alpha_vals = if (javap) lemmas.jcallparamexprs(alpha) else alpha.apl.avalueparams
                      val beta_vals = if (javap) lemmas.jcallparamexprs(beta) else beta.apl.avalueparams
                      if (!javap && alpha.proc.functp && alpha.proc.mode.moutparams.isEmpty) {
                         if (alpha_vals == beta_vals) bool_true else mk_con_equation(alpha_vals, beta_vals) }
                      else {
                      val y_eqlist = if (javap) lemmas.jexecasgvars(alpha) else alpha.apl.avarparams
                      val z_eqlist = if (javap) lemmas.jexecasgvars(beta) else beta.apl.avarparams
                      mk_con_equation(alpha_vals:::y_eqlist, beta_vals:::z_eqlist) } }
                      else bool_true

   // First attempt: when every result is a plain variable, the values that phi fixes for y are
   // substituted for z in psi, and fmal is kept. If this creates more leading assignments than psi
   // had, fail hands over to the fresh-variable construction below.
   orl ({
      // all results are plain variables: substitute the values directly
      if (y_list.forall(_.xovp) && z_list.forall(_.xovp)) {
         val y_vals = get_values_for_vars(el2xl(y_list), phi, psi.variables)
         val new_psi = psi.subst(el2xl(z_list), y_vals, false, false)
         if (count_leading_asgs(new_psi) > count_leading_asgs(psi)) fail
         val pr2 = Seq(fmal :: gamma, new_psi :: delta)
         // bool_true means no side goal. Otherwise an extra first premise, gamma ⊢ s_equal_t, must
         // prove the argument equation.
         val prems = if (s_equal_t == bool_true) List(pr2)
                     else { val pr1 = Seq(gamma, s_equal_t :: Nil)
                            List(pr1, pr2) }
         val the_tree = mkvtree(old_seq, prems, Text("execute call"))
         the_tree }
      else fail
   }, {
      // Second attempt: fresh variables stand for the shared results. phi gets them in place of y
      // and psi gets them in place of z, so both postconditions speak about the same values, and
      // new_phi records y = new_vars after alpha.
      val y_allvarsp = y_list.forall(_.xovp)
      val y_list0 = if (y_allvarsp) el2xl(y_list)
                    else {
                       val spvars = devinfo.devinfosysinfo.sysdatas.dataspec.specvars
                       // Result expressions that are not variables get new variables from
                       // new_vars_for_exprs, which avoids the specification variables.
                       itl.new_vars_for_exprs(y_list, Nil, spvars, false) }
      // The fresh variables are chosen against seq.variables.
      val new_vars = get_new_static_vars_if_needed(y_list0, seq.variables, devinfo)
      val new_phi = mk_con_equation(y_list, new_vars)
      val phi_subst = if (y_allvarsp) phi.replace(el2xl(y_list), new_vars, false)
                      else {
                         // A non-variable result is replaced through shift_var_term; any failure
                         // there prints an internal error and fails.
                         val shifted_y_list_new_vars = map2((y : Expr, new_v : Xov) =>
                                                              orl(y.shift_var_term(new_v),
                                                                  print_error_anyfail(lformat("Internal error: non-access-form in exec call ~A <- ~A", y, new_v))),
                                                            y_list, new_vars)
                         phi.subst(fsts(shifted_y_list_new_vars), snds(shifted_y_list_new_vars), false, false) }
      val new_psi = if (z_list.forall(_.xovp)) psi.replace(el2xl(z_list), new_vars, false)
                    else {
                       val shifted_z_list_new_vars = map2((z : Expr, new_v : Xov) =>
                                                            orl(z.shift_var_term(new_v),
                                                                print_error_anyfail(lformat("Internal error: non-access-form in exec call ~A <- ~A", z, new_v))),
                                                          z_list, new_vars)
                       psi.subst(fsts(shifted_z_list_new_vars), snds(shifted_z_list_new_vars), false, false) }
      // keep a strong diamond whose program is not deterministic
      val keepp = fmal.sdiap && orl({alpha.get_procnames_if_deterministicp; false}, true)
      // When fmal is neither diap nor sdiap and fmar is not boxp, the result link is added under a
      // box; otherwise it is added under a diamond, and fmal is kept as well when keepp holds.
      val pr2 = if (!fmal.diap && !fmal.sdiap && !fmar.boxp)
                   Seq(phi_subst :: mkbox(alpha, new_phi) :: gamma, new_psi :: delta)
                else
                   Seq(phi_subst :: mkdia(alpha, new_phi) :: (if (keepp) fmal :: Nil else Nil) ::: gamma, new_psi :: delta)
      val prems = if (s_equal_t == bool_true) List(pr2)
                  else { val pr1 = Seq(gamma, s_equal_t :: Nil)
                         List(pr1, pr2) }
      val the_tree = mkvtree(old_seq, prems, Text("execute call"))
      the_tree
   }) }

/**
 * Runs execute_call on the given positions and records them as the rule's result argument.
 */
def execute_call_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) = {
   val pos_list = arg.thefmaposlist
   val rtree = execute_call(seq, pos_list, devinfo)
   Ruleresult("execute call", rtree, Refineredtype, arg, Fmaposlistrestarg(pos_list), testres) }

/**
 * Collects all exec pairs. With none it reports that the rule is not applicable; with one it uses
 * it; with several it asks the user through read_execute_fmas.
 */
def execute_call_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) = {
   val all_posses = get_all_exec_fmas(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)
   if (all_posses.isEmpty) print_error_fail("Rule not applicable.")
   val the_pos = if (all_posses.length == 1) all_posses.head
                 else outputfunctions.read_execute_fmas("execute call", seq, all_posses)
   execute_call_rule_arg(seq, goalinfo, testres, devinfo, Fmaposlistarg(the_pos)) }


def contract_call_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
   // Oktestres when some pair of succedent formulas passes execute_test.
   if (any_contract_fma_r(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres else Notestres }

/**
 * Requires two distinct, non-zero succedent positions within range. The first position is passed
 * as phi1, with execp and l_not_r both false.
 */
def contract_call_r_arg_test[A](seq : Seq, goalinfo : A, devinfo : Devinfo, args : Rulearg) : Testresult = {
   if (args.fmaposlistargp && args.thefmaposlist.length == 2) {
      val pos1 = args.thefmaposlist.head
      val pos2 = args.thefmaposlist(1)
      val po1 = pos1.thepos
      val po2 = pos2.thepos
      val succ = seq.suc
      if (pos1.theloc.rightlocp && pos2.theloc.rightlocp && po1 != po2 && po1 != 0 && po2 != 0 &&
          po1 <= succ.length && po2 <= succ.length &&
          execute_test(succ(po1-1), succ(po2-1), false, false, seq, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres
      else Notestres }
   else Notestres }

/**
 * Merges two succedent formulas, rotated to the first two succedent places. For Java calls,
 * asgvars gives the results here. Unlike execute_call, only the fresh-variable construction is
 * used.
 */
def contract_call_r(old_seq : Seq, pos_list : List[Fmapos], devinfo : Devinfo) = {
   val tree1 = old_seq.rotate_fmas_tree(pos_list)
   val seq = tree1.prem(1)
   val fmal = seq.suc.head.split_leadingstm
   val fmar = seq.suc(1).split_leadingstm
   val gamma = seq.ant
   val delta = seq.suc.tail.tail
   val alpha = fmal.prog
   val beta = fmar.prog
   val phi = fmal.fma
   val psi = fmar.fma

   val javap = alpha.javaunitp
   val is_exec_contr_call = alpha != beta

   val y_list = if (is_exec_contr_call) { if (javap) alpha.asgvars else alpha.apl.avarparams ::: alpha.apl.aoutparams } else alpha.asgvars
   val z_list = if (is_exec_contr_call) { if (javap) beta.asgvars else beta.apl.avarparams ::: beta.apl.aoutparams } else y_list
   // Same argument equation as in execute_call, with asgvars in place of jexecasgvars for Java
   // calls.
   val s_equal_t = if (is_exec_contr_call) {
                      val alpha_vals = if (javap) lemmas.jcallparamexprs(alpha) else alpha.apl.avalueparams
                      val beta_vals = if (javap) lemmas.jcallparamexprs(beta) else beta.apl.avalueparams
                      if (!javap && alpha.proc.functp && alpha.proc.mode.moutparams.isEmpty) {
                         if (alpha_vals == beta_vals) bool_true else mk_con_equation(alpha_vals, beta_vals) }
                      else {
                      val y_eqlist = if (javap) alpha.asgvars else alpha.apl.avarparams
                      val z_eqlist = if (javap) beta.asgvars else beta.apl.avarparams
                      mk_con_equation(alpha_vals:::y_eqlist, beta_vals:::z_eqlist) } }
                      else bool_true

   val y_allvarsp = y_list.forall(_.xovp)
   val y_list0 = if (y_allvarsp) el2xl(y_list)
                 else {
                    val spvars = devinfo.devinfosysinfo.sysdatas.dataspec.specvars
                    itl.new_vars_for_exprs(y_list, Nil, spvars, false) }
   // Fresh variables shared by both postconditions, as in execute_call; y and z are replaced by
   // them, and non-variables are handled through shift_var_term with an error message.
   val new_vars = get_new_static_vars_if_needed(y_list0, seq.variables, devinfo)
   val new_phi = mk_con_equation(y_list, new_vars)
   val phi_subst = if (y_allvarsp) phi.replace(el2xl(y_list), new_vars, false)
                   else {
                      val shifted_y_list_new_vars = map2((y : Expr, new_v : Xov) =>
                                                           orl(y.shift_var_term(new_v),
                                                               print_error_anyfail(lformat("Internal error: non-access-form in exec call ~A <- ~A", y, new_v))),
                                                         y_list, new_vars)
                      phi.subst(fsts(shifted_y_list_new_vars), snds(shifted_y_list_new_vars), false, false) }
   val new_psi = if (z_list.forall(_.xovp)) psi.replace(el2xl(z_list), new_vars, false)
                 else {
                    val shifted_z_list_new_vars = map2((z : Expr, new_v : Xov) =>
                                                         orl(z.shift_var_term(new_v),
                                                             print_error_anyfail(lformat("Internal error: non-access-form in exec call ~A <- ~A", z, new_v))),
                                                       z_list, new_vars)
                    psi.subst(fsts(shifted_z_list_new_vars), snds(shifted_z_list_new_vars), false, false) }
   // Two plain diamonds are rejected with an error instead of producing a tree.
   if (fmar.diap && fmal.diap) breakany("Illegal case in contract call right")
   // phi_subst is added to the succedent, so the premise records the substituted postcondition as
   // an alternative goal.
   val pr2 = Seq(mkdia(alpha, new_phi) :: gamma, new_psi :: phi_subst :: delta)
   // Adds the argument-equation goal as a first premise unless it is bool_true.
   val prems = if (s_equal_t == bool_true) List(pr2)
               else { val pr1 = Seq(gamma, s_equal_t :: Nil)
                      List(pr1, pr2) }
   val the_tree = mkvtree(old_seq, prems, Text("contract call right"))
   the_tree }

/**
 * Wraps the contract-call-right tree into a Ruleresult that records the positions.
 */
def contract_call_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) = {
   val pos_list = arg.thefmaposlist
   val rtree = contract_call_r(seq, pos_list, devinfo)
   Ruleresult("contract call right", rtree, Refineredtype, arg, Fmaposlistrestarg(pos_list), testres) }

/**
 * Same selection as execute_call_rule, over succedent pairs.
 */
def contract_call_r_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) = {
   val all_posses = get_all_contract_fmas_r(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)
   if (all_posses.isEmpty) print_error_fail("Rule not applicable.")
   val the_pos = if (1 == all_posses.length) all_posses.head
                 else outputfunctions.read_execute_fmas("contract call right", seq, all_posses)
   contract_call_r_rule_arg(seq, goalinfo, testres, devinfo, Fmaposlistarg(the_pos)) }


/**
 * Calls fail whatever its arguments are; the result type is Nothing.
 */
def val_contract_call_l[A, B](con : A, hyps : B) : Nothing = fail

def contract_call_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
   // Oktestres when some pair of antecedent formulas passes execute_test.
   if (any_contract_fma_l(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres else Notestres }

/**
 * Requires two distinct, non-zero antecedent positions within range, tested with l_not_r set to
 * true.
 */
def contract_call_l_arg_test[A](seq : Seq, goalinfo : A, devinfo : Devinfo, args : Rulearg) : Testresult = {
   if (args.fmaposlistargp && args.thefmaposlist.length == 2) {
      val pos1 = args.thefmaposlist.head
      val pos2 = args.thefmaposlist(1)
      val po1 = pos1.thepos
      val po2 = pos2.thepos
      val ante = seq.ant
      if (pos1.theloc.leftlocp && pos2.theloc.leftlocp && po1 != po2 && po1 != 0 && po2 != 0 &&
          po1 <= ante.length && po2 <= ante.length &&
          execute_test(ante(po1-1), ante(po2-1), false, true, seq, devinfo.devinfosysinfo.sysdatas.datasimp)) Oktestres
      else Notestres }
   else Notestres }

/**
 * Merges two antecedent formulas, rotated to the first two antecedent places; gamma is the rest of
 * the antecedent and delta the whole succedent.
 */
def contract_call_l(old_seq : Seq, pos_list : List[Fmapos], devinfo : Devinfo) = {
   val tree1 = old_seq.rotate_fmas_tree(pos_list)
   val seq = tree1.prem(1)
   val fmal = seq.ant.head.split_leadingstm
   val fmar = seq.ant(1).split_leadingstm
   val gamma = seq.ant.tail.tail
   val delta = seq.suc
   val alpha = fmal.prog
   val beta = fmar.prog
   val phi = fmal.fma
   val psi = fmar.fma

   val javap = alpha.javaunitp
   val is_exec_contr_call = alpha != beta

   val y_list = if (is_exec_contr_call) { if (javap) alpha.asgvars else alpha.apl.avarparams ::: alpha.apl.aoutparams } else alpha.asgvars
   val z_list = if (is_exec_contr_call) { if (javap) beta.asgvars else beta.apl.avarparams ::: beta.apl.aoutparams } else y_list
   // Same argument equation as in contract_call_r.
   val s_equal_t = if (is_exec_contr_call) {
                      val alpha_vals = if (javap) lemmas.jcallparamexprs(alpha) else alpha.apl.avalueparams
                      val beta_vals = if (javap) lemmas.jcallparamexprs(beta) else beta.apl.avalueparams
                      if (!javap && alpha.proc.functp && alpha.proc.mode.moutparams.isEmpty) {
                         if (alpha_vals == beta_vals) bool_true else mk_con_equation(alpha_vals, beta_vals) }
                      else {
                      val y_eqlist = if (javap) alpha.asgvars else alpha.apl.avarparams
                      val z_eqlist = if (javap) beta.asgvars else beta.apl.avarparams
                      mk_con_equation(alpha_vals:::y_eqlist, beta_vals:::z_eqlist) } }
                      else bool_true

   // detp holds when get_procnames_if_deterministicp succeeds. Strong diamonds of a
   // nondeterministic alpha are kept: when both are sdiap, one strong diamond of fmal's program
   // with the conjunction of both postconditions is kept; otherwise whichever of the two is sdiap
   // is kept.
   val detp = orl({alpha.get_procnames_if_deterministicp; true}, false)
   // strong diamonds of a nondeterministic program are kept in the premise
   val keepit = if (detp) Nil
                else if (fmal.sdiap) {
                   if (fmar.sdiap) List(mksdia(fmal.prog, mkcon(fmal.fma, fmar.fma)))
                   else List(fmal) }
                else if (fmar.sdiap) List(fmar)
                else Nil

   // First attempt: substitute the values that phi fixes for y directly into psi, and keep a
   // diamond of alpha with the original phi. A growing count of leading assignments fails over to
   // the fresh-variable construction.
   orl ({
      // all results are plain variables: substitute the values directly
      if (y_list.forall(_.xovp) && z_list.forall(_.xovp)) {
         val y_vals = get_values_for_vars(el2xl(y_list), phi, psi.variables)
         val new_psi = psi.subst(el2xl(z_list), y_vals, false, false)
         if (count_leading_asgs(new_psi) > count_leading_asgs(psi)) fail
         // keepit is added only when one of the formulas is diap or sdiap.
         val pr2 = if (!fmal.diap && !fmar.diap && !fmal.sdiap && !fmar.sdiap)
                      Seq(new Dia(alpha, phi) :: new_psi :: gamma, delta)
                   else
                      Seq(new Dia(alpha, phi) :: new_psi :: keepit ::: gamma, delta)
         val prems = if (s_equal_t == bool_true) List(pr2)
                     else { val pr1 = Seq(gamma, s_equal_t :: Nil)
                            List(pr1, pr2) }
         mkvtree(old_seq, prems, Text("contract call left")) }
      else fail
   }, {
      // Fresh-variable construction as in contract_call_r. Here a failing shift_var_term is not
      // caught with an error message, so its failure propagates out of orl.
      val y_allvarsp = y_list.forall(_.xovp)
      val y_list0 = if (y_allvarsp) el2xl(y_list)
                    else {
                       val spvars = devinfo.devinfosysinfo.sysdatas.dataspec.specvars
                       itl.new_vars_for_exprs(y_list, Nil, spvars, false) }
      val new_vars = get_new_static_vars_if_needed(y_list0, seq.variables, devinfo)
      val new_phi = mk_con_equation(y_list, new_vars)
      val phi_subst = if (y_allvarsp) phi.replace(el2xl(y_list), new_vars, false)
                      else {
                         val shifted_y_list_new_vars = map2((y : Expr, new_v : Xov) => y.shift_var_term(new_v), y_list, new_vars)
                         phi.subst(fsts(shifted_y_list_new_vars), snds(shifted_y_list_new_vars), false, false) }
      val new_psi = if (z_list.forall(_.xovp)) psi.replace(el2xl(z_list), new_vars, false)
                    else {
                       val shifted_z_list_new_vars = map2((z : Expr, new_v : Xov) => z.shift_var_term(new_v), z_list, new_vars)
                       psi.subst(fsts(shifted_z_list_new_vars), snds(shifted_z_list_new_vars), false, false) }
      // With no diamonds on either side the link is boxed; otherwise it is a diamond and the kept
      // strong diamonds are added.
      val pr2 = if (!fmal.diap && !fmar.diap && !fmal.sdiap && !fmar.sdiap)
                   Seq(phi_subst :: new_psi :: mkbox(alpha, new_phi) :: gamma, delta)
                else
                   Seq(phi_subst :: new_psi :: mkdia(alpha, new_phi) :: keepit ::: gamma, delta)
      val prems = if (s_equal_t == bool_true) List(pr2)
                  else { val pr1 = Seq(gamma, s_equal_t :: Nil)
                         List(pr1, pr2) }
      val the_tree = mkvtree(old_seq, prems, Text("contract call left"))
      the_tree
   }) }

/**
 * Wraps the contract-call-left tree into a Ruleresult that records the positions.
 */
def contract_call_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) = {
   val pos_list = arg.thefmaposlist
   val rtree = contract_call_l(seq, pos_list, devinfo)
   Ruleresult("contract call left", rtree, Refineredtype, arg, Fmaposlistrestarg(pos_list), testres) }

/**
 * Same selection as execute_call_rule, over antecedent pairs.
 */
def contract_call_l_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) = {
   val all_posses = get_all_contract_fmas_l(seq, goalinfo, devinfo.devinfosysinfo.sysdatas.datasimp)
   if (all_posses.isEmpty) print_error_fail("Rule not applicable.")
   val the_pos = if (1 == all_posses.length) all_posses.head
                 else outputfunctions.read_execute_fmas("contract call left", seq, all_posses)
   contract_call_l_rule_arg(seq, goalinfo, testres, devinfo, Fmaposlistarg(the_pos)) }

}
