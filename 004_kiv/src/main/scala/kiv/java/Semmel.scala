/*
 * Turns the semantic rules for sem, stored as axioms of a dev-graph specification, into procedure
 * declarations and into a minimality formula, both printed as text. make_meldlsem_both loads the
 * axioms and groups them by the MELExpr constructor in their conclusion with divide_melsemrules.
 * mel_trans_sem_rule rewrites each rule so that its conclusion uses the fresh variables melexpr,
 * melmod4, melmap4 and melval4. mel_gen_java_resproc then turns each group into one procedure,
 * whose body mel_split_semresconds and mel_gen_semresprog build from the rule premises.
 * make_melsmallest instead maps sem to predicate symbols through a parsed morphism, and both entry
 * points switch the dev graph's unit signature before building terms.
 */
package kiv.java

import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.expr.exprfuns._
import kiv.expr.formulafct._
import kiv.expr.opxovconstrs._
import kiv.expr.typefuns._
import kiv.expr.variables._
import kiv.parser
import kiv.printer.prettyprint._
import kiv.prog._
import kiv.prog.asgconstrs._
import kiv.prog.procpdlconstrs._
import kiv.prog.progconstrs._
import kiv.prog.vdlconstrs._
import kiv.project.{Devgraphordummy, Specname, devgraphfct}
import kiv.signature.globalsig
import kiv.spec._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._
import kiv.util.morestringfuns
import kiv.util.stringfuns.concat
import kiv.util.string.remove_special_characters

import semcheck._

object semmel {

  /**
   * Looks up the generator whose sort list includes MELExpr; find fails if there is none. Its
   * constants and functions together are the constructors that rules are grouped by, and the
   * second component is always Nil.
   */
  def get_melconstrs (gs : List[Gen]) : (List[Expr],List[Procdecl]) = {
    val expr_gen = find((x : Gen) => x.gensortlist.map(_.toSort.sortsym).contains(Symbol("MELExpr")), gs)
    (expr_gen.genconstlist ::: expr_gen.genfctlist, Nil) }

  /**
   * Keeps the rules whose conclusion (the succedent, if the rule is an implication) has c as the
   * head of its second argument. A constant argument is compared as it stands, and an application
   * is compared by its function symbol.
   */
  def melfmas_for_constr (c : Expr, fmas : List[Expr]) : List[Expr] = fmas filter {
    phi => val psi = if (phi.impp) phi.fma2 else phi
           val arg = psi.termlist(1)
           val (co, co_args) = if (arg.opp) (arg, Nil) else (arg.fct, arg.termlist)
           c == co }

  /**
   * Pairs each constructor with its rules and checks that the group sizes add up to the number of
   * rules. A rule whose head is not in cs is counted nowhere. Example: 10 rules grouped as 4, 3
   * and 2 give l = 9, so both lists are printed and fail is raised.
   */
  def sort_melconstrs (cs : List[Expr], fmas : List[Expr]) : List[(Expr, List[Expr])] = {
    val res = cs map (c => (c, melfmas_for_constr (c, fmas)))
    val l = res.foldLeft(0)((i, x) => i + x._2.length)
    if (l == fmas.length) res
      else { println (lformat ("sort-melconstrs: Some rules lost!? l = ~A, length fmas = ~A, cs = ~A~2%fmas = ~A",
                l, fmas.length, fsts(res), mk_append(snds(res))))
             fail }}

  /**
   * Takes the first succedent formula of each axiom's sequent as a rule. Also returns the spec's
   * generators and the constructor definitions of every data sort in the MELExpr spec, with Nil as
   * the fourth component.
   */
  def get_melsemrules (spec_name : String, dvg : Devgraphordummy) : (List[Expr], List[Gen], List[Constructordef], List[Procdecl]) =
  { val spe = dvg.get_spec_dvg(spec_name)
    val axs = spe.axiomlist
    val fmas = axs map (x => x.theoremseq.suc.head)
    val gs = spe.specgens
    val spe1 = dvg.get_spec_dvg("MELExpr")
    val cs1 = FlatMap((x : Alldatasortdef) => x.constructordeflist, spe1.datasortdeflist)
    (fmas, gs, cs1, Nil) }

  /**
   * Same as get_melsemrules, on a dev graph loaded by load_devgraph_til_ok.
   */
  def load_melsemrules (spec_name : String) : (List[Expr], List[Gen], List[Constructordef], List[Procdecl]) = get_melsemrules (spec_name, devgraphfct.load_devgraph_til_ok)

  /**
   * Conclusion of the implication built by make_melsmallest: for both sem overloads, every tuple
   * related by sem is also related by the matching φ predicate.
   */
  val mel_smallest_res_fma = (
  """
    (∀ melmod, melmap, melexpr, melcntxt, melmod0, melmap0, melval0.
     sem(melmod × melmap, melexpr , melcntxt, melmod0 × melmap0, melval0 ) → φmelsemexpr(melmod × melmap, melexpr , melcntxt, melmod0 × melmap0, melval0))
  ∧ (∀ melmod, melmap, melexprs, melcntxt, melmod0, melmap0, melvals0.
    sem(melmod × melmap, melexprs, melcntxt, melmod0 × melmap0, melvals0) → φmelsemexprs(melmod × melmap, melexprs, melcntxt, melmod0 × melmap0, melvals0))
""")

/**
 * Maps the two sem overloads, told apart by their MELExpr or MELExprList argument sort, to
 * ψmelsemexpr and ψmelsemexprs.
 */
val mel_smallest_morph_def = ("""
    morphism

           sem  :: ( melenvironment × MELExpr     × melcontext × melenvironment × melvalue → bool) →  ψmelsemexpr;
           sem  :: ( melenvironment × MELExprList × melcontext × melenvironment × melvaluelist → bool) → ψmelsemexprs;
end morphism    """)

/**
 * Declares the two ψ predicates with the same argument sorts as the sem overloads they replace.
 */
val mel_smallest_prs_def = ("""
    predicates

           ψmelsemexpr  : melenvironment × MELExpr     × melcontext × melenvironment × melvalue;
           ψmelsemexprs : melenvironment × MELExprList × melcontext × melenvironment × melvaluelist;
    """)

  // The first formula becomes the special axiom, the second is dropped, and the rest are grouped
  // per constructor by sort_melconstrs, which fails if any of them stays ungrouped. The third
  // component is always Nil.
  def divide_melsemrules (fmas : List[Expr], gs : List[Gen]) : (Expr, List[(Expr, List[Expr])], List[Procdecl]) =
  { val special_ax = fmas.head
    val expr_axs = fmas.drop(2)
    val no_prems = expr_axs filterNot (_.impp)
    val cs = get_melconstrs(gs)
    val jexpr_cs = sort_melconstrs (cs._1, expr_axs)
    (special_ax, jexpr_cs, Nil) }

  // Prints a warning when a constructor has no rules and returns true in every case.
  def check_melsemrule[A,B] (special_ax : A, c_rule : (B, List[Expr])) : Boolean =
  { val c = c_rule._1
    val rules = c_rule._2
    if (rules.isEmpty) println (lformat ("Warning: empty rulelist for ~A!", c))
    val pre_conds = rules map (x => if (x.impp) x.fma1 else globalsig.bool_true)
    true }
  // Applies check_melsemrule to every group in the second and third components; since that check
  // returns true, so does this one.
  def check_melsemrules[A,B,C] (tri : (A, List[(B, List[Expr])], List[(C, List[Expr])])) : Boolean =
  { tri._2.forall(x => check_melsemrule (tri._1, x)) &&
      tri._3.forall(x => check_melsemrule (tri._1, x)) }
  

  // Rewrites one rule so that the second argument of its conclusion is the variable melexpr
  // instead of a constructor term. The premise gains the constructor's test predicate on melexpr,
  // plus whatever tests and equations jexpr_sels yields for each sub-argument paired with its
  // selector applied to melexpr, plus any original premise.
  def mel_sem_rule_elim_constrs (c : Expr, inpsi : Expr, c_defs : List[Constructordef]) =
  { var phi = if (inpsi.impp) inpsi.fma2 else inpsi
    var arg = phi.termlist(1)
    val je_str = "melexpr"
    val exprp = true
    val new_var = mkxov (Symbol(je_str))
    val old_vars = inpsi.variables
    // An existing melexpr in the rule is renamed away first, so the variable introduced here
    // cannot clash with it.
    val psi = if (old_vars contains new_var)
                inpsi.replace(List(new_var), get_new_vars_if_needed (List(new_var), old_vars), false) else inpsi
    phi = if (psi.impp) psi.fma2 else psi
    arg = phi.termlist(1)
    // find fails if c has no constructor definition in c_defs.
    val c_def = find((x : Constructordef) => c == x.constructorop, c_defs)
    val the_test = mkap(c_def.constructorprd, List(new_var))
    val sub_args = if (arg.opp) Nil else arg.termlist
    val sels = c_def.selectorlist map (_.selectorfct)
    val sel_args = sels map (mkap(_, List(new_var)))
    // jexpr_sels yields triples: a flag, a test that is kept only when the flag is true, and a
    // list of (term, selector term) pairs.
    val xx_args = map2 ((x : Expr, y : Expr) => jexpr_sels(x, y, c_defs), sub_args, sel_args)
    val x_tests = triple2s(xx_args filter(_._1))
    val x_args = mk_append(triple3s(xx_args))
    // If every replaced term is a variable, plain substitution is enough. Otherwise the terms are
    // substituted inside the formula, and for each pair whose term is not a variable an equation
    // selector-term = term is added to the premise.
    val simplep = fsts(x_args).forall(_.xovp)
    val new_psi = if (simplep) psi.subst (el2xl (fsts(x_args)), snds(x_args), false, false)
                               else psi.subst_terms_in_fma(fsts(x_args), snds(x_args))
    var new_phi = if (new_psi.impp) new_psi.fma2 else new_psi
    // The conclusion must have five arguments; it is rebuilt with melexpr second and the other
    // arguments as substituted.
    new_phi = mkap(new_phi.fct, List(new_phi.termlist(0), new_var,
                    new_phi.termlist(2), new_phi.termlist(3), new_phi.termlist(4)))
    val x_fmas =
      if (simplep) Nil else
        FlatMap ((x_y : (Expr, Expr)) => if (x_y._1.xovp) Nil else List(mkeq (x_y._2, x_y._1)), x_args)
/**
 * Premise order is the constructor test first, then the selector tests, the equations, and the
 * original premise last.
 */
val x_all = the_test :: x_tests ::: x_fmas ::: (if (new_psi.impp) List (new_psi.fma1) else Nil)
    if (x_all.isEmpty) new_phi else mkimp(mk_conjunction(x_all), new_phi) }

  // Replaces the result environment and result value of the conclusion with melmod4, melmap4 and
  // melval4, and fails if any of these already occurs in the rule. Example: P → sem(e, x, k, m0 ×
  // s0, v0) becomes P ∧ melmod4 = m0 ∧ melmap4 = s0 ∧ melval4 = v0 → sem(e, x, k, melmod4 ×
  // melmap4, melval4).
  def mel_sem_rule_new_res_vars[A,B] (c : A, psi : Expr, c_defs : B) =
    { val phi = if (psi.impp) psi.fma2 else psi
      val arg = phi.termlist(1)
      val res_arg = phi.termlist(3)
      val res_args = List(res_arg.termlist.head, res_arg.termlist(1), phi.termlist(4))
      val v4_sy = "melmod4"
      val st4_sy = "melmap4"
      val val4_sy = "melval4"
      val v4 = mkxov (Symbol(v4_sy))
      val st4 = mkxov (Symbol(st4_sy))
      val val4 = mkxov (Symbol(val4_sy))
      val vars = List(v4, st4, val4)
      if (detintersection(vars, psi.variables).nonEmpty)
        { println (lformat ("Variables not new in ~A.", psi))
          fail }
      val new_res = mkap(res_arg.fct, List(v4, st4))
      val new_phi = mkap(phi.fct, List(phi.termlist(0), phi.termlist(1), phi.termlist(2),
                    new_res, val4))
      val x_res = map2 (mkeq, vars, res_args)
      val x_all = if (psi.impp) psi.fma1 :: x_res else x_res
      if (x_all.isEmpty) new_phi else mkimp(mk_conjunction(x_all), new_phi) }
  

  // Order matters: the constructor step rebuilds the conclusion, and the result step then reads
  // that conclusion's fourth and fifth arguments.
  def mel_trans_sem_rule (c : Expr, psi : Expr, c_defs : List[Constructordef]) =
  { val psi1 = mel_sem_rule_elim_constrs (c, psi, c_defs)
    val psi2 = mel_sem_rule_new_res_vars (c, psi1, c_defs)
    psi2 }

  // Applies mel_trans_sem_rule to every rule of constructor c and keeps c with the results.
  def mel_trans_sem_rules (c : Expr, fmas : List[Expr], c_defs : List[Constructordef]) =
  { val new_fmas = fmas map (x => mel_trans_sem_rule (c, x, c_defs))
    (c, new_fmas) }

  // Declares each variable with mkrvardecl, which is given no initial term, around stm.
  def mel_gen_semprog_vblock (vars : List[Xov], stm : Prog) : Prog =
    Vblock(Vdl1(vars map mkrvardecl), stm)

  // Builds a call with seven value arguments and no var arguments: both components of the first
  // argument, the second and third arguments, the first component of the fourth, and both
  // components of the fourth's second component.
  def mel_gen_semprog_call (phi : Expr, semexpr_pro : Proc) =
  { val args = phi.termlist
    val exprp = if (args(1).typ.toSort.sortsym == Symbol("jexpr")) true else false
    mkcall (semexpr_pro, mkapl(List(args.head.termlist(0), args.head.termlist(1),
       args(1), args(2), args(3).termlist(0), args(3).termlist(1).termlist(0),
        args(3).termlist(1).termlist(1)), Nil, Nil)) }

  // An empty rule set gives Abort, and a single exhausted premise list gives Skip. split_semconds
  // yields the next condition, whether it is a sem call, and the remaining lists. Two lists become
  // an if on the condition; one list becomes a call, or an if-Skip-Abort test, followed by the
  // recursive rest. Variables first bound by the condition are declared around the result, and
  // vars grows so that deeper levels do not declare them again.
  def mel_gen_semprog[A] (xp : Boolean, conds : List[List[Expr]], vars : List[Xov],
    pro : A, semexpr_pro : Proc) : Prog = 
    if (conds.isEmpty) Abort
    else if (1 == conds.length && conds.head.isEmpty) {
      Skip }
    else { 
    val pa_re = split_semconds(xp, conds)
    val phi = pa_re._1
    val semp = pa_re._2
    val rest_conds = pa_re._3
    val splitp = 2 == rest_conds.length
    // A sem condition together with two remaining branches is rejected.
    if (semp && splitp) { println(xformat("sem? and split? in ~A", conds)); fail }
    val x_vars = detdifference(phi.variables, vars)
    val new_vars = detunion(phi.variables, vars)
    if (splitp) { 
      val res1 = mel_gen_semprog (xp, rest_conds.head, new_vars, pro, semexpr_pro)
      val res2 = mel_gen_semprog (xp, rest_conds(1), new_vars, pro, semexpr_pro)
      val stm = mkif(phi, res1, res2)
      if (x_vars.isEmpty) stm else mel_gen_semprog_vblock (x_vars, stm) }
    else { // not split
      val stm = if (semp) mel_gen_semprog_call (phi, semexpr_pro) 
                else mkif(phi, Skip, Abort)
      val res = if (rest_conds.isEmpty) Abort 
                else mel_gen_semprog (xp, rest_conds.head, new_vars, pro, semexpr_pro)
      val stm2 = if (rest_conds.isEmpty) stm else mkcomp(stm, res)
      if (x_vars.isEmpty) stm2 else mel_gen_semprog_vblock (x_vars, stm2) }}

  // Every rule must be an implication with the same succedent, or it fails. Each premise is split
  // into conjuncts with the first one dropped, and the second argument of orl prints the rules and
  // fails.
  def mel_gen_semproc[A] (xp : Boolean, pro : A, semexpr_pro : Proc, fmas : List[Expr]) : Prog =
    if (fmas.isEmpty) Abort
    else {
    val conds = fmas map (_.fma1.split_conjunction.tail)
    val succ = fmas.head.fma2
    if (! fmas.forall(phi => succ == phi.fma2))
      { println(xformat("gen-semproc: Bad succedent rules ~A", fmas))
        fail }
    val vars = fmas.head.fma2.variables
    orl(mel_gen_semprog (xp, conds, vars, pro, semexpr_pro),
        { println(lformat("gen-semproc: Bad condition rules ~A", fmas))
          fail }) }

  // Looks at the head of the first premise list. A sem call or result formula must head every
  // list, or it fails. A sem call consumes that head, and a result formula consumes the whole
  // first list as one conjunction and leaves no remainder. A plain test shared by all lists is
  // merged with mkcon into the next step, unless that step is a call, a result or a split.
  // Example: lists [t, a] and [t, a] collapse to the single tail [a].
  def mel_split_semresconds (xp : Boolean, conds : List[List[Expr]]) : (Expr, Boolean, Boolean, List[List[List[Expr]]]) = {
    val phi = conds.head.head
    val semp = is_sem_fma (xp, phi)
    val resp = is_res_fma (phi)
    val samep = conds.forall(_.head == phi) 
    if ((semp || resp) && ! samep) 
      { println(xformat("sem? or res? and not same? in ~A", conds)) 
        fail }
    val new_conds = if (semp || samep)
                      remove_duplicates(conds map (_.tail)) 
                      else if (resp) Nil else conds
    val res_conds = if (resp) Nil else List(new_conds)
    if (semp) (phi, true, false, res_conds) 
    else if (resp) (mk_conjunction(conds.head), false, true, res_conds)
    else if (samep) { 
      val sub_res = mel_split_semresconds (xp, new_conds)
      if (sub_res._2 || sub_res._3 || 2 == sub_res._4.length)
        (phi, false, false, List(new_conds))
      else (mkcon(phi, sub_res._1), false, false, sub_res._4) }
    else { 
      val next_test = next_nonsemres_fmas(xp, conds.head)
      val rest_test = until_semres_fma(xp, conds.head)
      val len = next_test.length
      // Later lists that start with the same leading tests go to the then-branch with that prefix
      // removed, the first list contributes until_semres_fma of itself, and all other lists go to
      // the else-branch; each branch is deduplicated.
      var same_conds = conds.tail.filter(li => len <= li.length && next_test == li.take(len))
      same_conds = same_conds map (_.drop(len))
      val oth_conds = conds.tail.filterNot(li => len <= li.length && next_test == li.take(len))
      (mk_conjunction(next_test), false, false, List((rest_test :: same_conds).map(remove_duplicates), 
                                                     oth_conds.map(remove_duplicates))) }}

  // Each conjunct must be an equation with a variable on the left, or the cast throws. Example:
  // melmod4 = m ∧ melval4 = v becomes the parallel assignment melmod4, melval4 := m, v.
  def mel_gen_semresprog_asgs (phi : Expr) =
  { val eqs = phi.split_conjunction
    mkparasg1(eqs map (x => mkasg(x.term1.asInstanceOf[Xov], x.term2))) }

  // After a sem call, the newly bound variables must be exactly the call's var parameters, or it
  // prints and fails. The new variables are grouped by the sorts of the four initializers, and the
  // first variable of each group is declared with the matching initializer.
  def mel_gen_semresprog_vblock (x_vars : List[Xov], stm2 : Prog, the_call : Prog) : Prog =
    if (set_equal(x_vars, the_call.apl.avarparams))
     { val lty = "melvalue"
       val ltys = "melvaluelist"
       val inits1 = List("melmod", "melmap") map (s => mkxov (Symbol(s)))
       val inits = inits1 ::: List(makeop(Symbol("⊥"), mksort(Symbol(lty)).toType),
                           makeop(Symbol("[]"), mksort(Symbol(ltys)).toType))
       val sos = inits.map (_.typ)
       val s_vars = sort_vars_to_sortlist (x_vars, sos)
       Vblock(Vdl1(mapremove2((x : List[Xov], y : Expr) => if (x.isEmpty) fail else mkvardecl (x.head, y), s_vars, inits)), stm2) }
    else { println(lformat("gen-semresprog-vblock: Bad variables ~A in ~A with call ~A",
                           x_vars, stm2, the_call))
      fail }

  // Each conjunct that is an equation defining a new variable becomes an initialized declaration.
  // Any other new variables are declared with mkrvardecl after a printed notice.
  def mel_gen_semresprog_locvars (x_vars : List[Xov], stm2 : Prog, phi : Expr) : Prog = 
  { val fmas = phi.split_conjunction
    val eqs = fmas.filter(x => x.eqp && x_vars.contains(x.term1))
    val eq_vars = el2xl (eqs.map (_.term1))
    val xx_vars = detdifference(x_vars, eq_vars)
    if (xx_vars.nonEmpty) println(lformat("gen-semresprog-locvars: Random variables ~A for ~A and xvars ~A~%",
                         xx_vars, phi, x_vars))
    Vblock(Vdl1(eqs.map(x => mkvardecl (x.term1.asInstanceOf[Xov], x.term2)) ::: (xx_vars map mkrvardecl)), stm2) }

  // Calls the single-expression procedure when the second argument has sort MELExpr, and the list
  // procedure otherwise. The value arguments are the environment components, the expression and
  // the context; the var arguments are the result-environment components and the result value.
  def mel_gen_semresprog_call (phi : Expr, semexpr_pro : Proc, semexprs_pro : Proc) =
  { val args = phi.termlist
    args(1).typ.toSort.sortsym
    val exprp = if (args(1).typ.toSort.sortsym == Symbol("MELExpr")) true else false
    mkcall (if (exprp) semexpr_pro else semexprs_pro, 
            mkapl(List(args.head.termlist(0), args.head.termlist(1), args(1), args(2)),
                  List(args(3).termlist(0), args(3).termlist(1), args(4)), Nil)) }

 // Same scheme as mel_gen_semprog, with a third kind of step: a result formula becomes parallel
 // assignments, and its empty remainder ends the recursion. New variables are declared by
 // mel_gen_semresprog_vblock after a call, by mel_gen_semresprog_locvars after a test or
 // assignment, and by mel_gen_semprog_vblock around a split.
 def mel_gen_semresprog[A] (xp : Boolean, conds : List[List[Expr]], vars : List[Xov],
    pro : A, semexpr_pro : Proc, semexprs_pro : Proc) : Prog = 
    if (conds.isEmpty) Abort
    else if (1 == conds.length && conds.head.isEmpty) {
      Skip }
    else { 
    val pa_re = mel_split_semresconds (xp, conds) 
    val phi = pa_re._1
    val semp = pa_re._2
    val resp = pa_re._3
    val rest_conds = pa_re._4
    val splitp = 2 == rest_conds.length
    if (semp && splitp) { println(xformat("sem? and split? in ~A", conds)); fail }
    val x_vars = detdifference(phi.variables, vars)
    val new_vars = detunion(phi.variables, vars)
    if (splitp) { 
      val res1 = mel_gen_semresprog (xp, rest_conds.head, new_vars, pro, semexpr_pro, semexprs_pro)
      val res2 = mel_gen_semresprog (xp, rest_conds(1), new_vars, pro, semexpr_pro, semexprs_pro)
      val stm = mkif(phi, res1, res2)
      if (x_vars.isEmpty) stm else mel_gen_semprog_vblock (x_vars, stm) }
    else { // not split
      val stm = if (semp) mel_gen_semresprog_call (phi, semexpr_pro, semexprs_pro)
                else if (resp) mel_gen_semresprog_asgs (phi)
                else mkif(phi, Skip, Abort)
      val res = if (rest_conds.isEmpty) Abort 
                else mel_gen_semresprog (xp, rest_conds.head, new_vars, pro, semexpr_pro, semexprs_pro)
      val stm2 = if (rest_conds.isEmpty) stm else mkcomp(stm, res)
      if (x_vars.isEmpty) stm2 
      else if (semp) mel_gen_semresprog_vblock (x_vars, stm2, stm)
      else mel_gen_semresprog_locvars(x_vars, stm2, phi) }}

  // Same checks as mel_gen_semproc. The dropped first conjunct is the constructor test that
  // mel_sem_rule_elim_constrs puts first.
  def mel_gen_semresproc[A] (xp : Boolean, pro : A, semexpr_pro : Proc,
        semexprs_pro : Proc, fmas : List[Expr]) : Prog =
    if (fmas.isEmpty) Abort
    else {
    val conds = fmas map (_.fma1.split_conjunction.tail)
    val succ = fmas.head.fma2
    if (! fmas.forall(phi => succ == phi.fma2))
      { println(xformat("gen-semresproc: Bad succedent rules (should have as succedent ~%~A~%, but have~%~A~%", succ, fmas))
        fail }
    val vars = fmas.head.fma2.variables
    orl(mel_gen_semresprog (xp, conds, vars, pro, semexpr_pro, semexprs_pro),
        { println(lformat("gen-semproc: Bad condition rules ~A", fmas))
          fail }) }

  // Builds the procedure for constructor c, named c# or, when xp is set, cX#, and fails for + and
  // []. The parameter names melexpr, melmod4, melmap4 and melval4 are the ones the rule
  // transformation introduces. Recursive steps call melsemexpr#/melsemexprs#, or
  // semXexpr#/semXexprs# when xp is set.
  def mel_gen_java_resproc (xp : Boolean, c : Expr, fmas : List[Expr]) : Procdecl =
  { val exprp = true
    if (c.opsym == Symbol("+")) fail
    if (c.opsym == Symbol("[]")) fail
    val proc_name = if (xp) lformat("~AX#", c) else lformat("~A#", c)
    val semexpr_n = if (xp) "semXexpr#" else "melsemexpr#"
    val semexprs_n = if (xp) "semXexprs#" else "melsemexprs#"
    val semexpr_pro = mkproc(Symbol(semexpr_n))
    val semexprs_pro = mkproc(Symbol(semexprs_n))
    val pro = mkproc(Symbol(proc_name))
    val li1 =  List("melmod", "melmap", "melexpr", "melcntxt").map (s => mkxov (Symbol(s)))
    val li2 =  List("melmod4", "melmap4", "melval4").map (s => mkxov (Symbol(s)))
    val params = mkfpl (li1, li2, Nil)
    val stm = mel_gen_semresproc (xp, pro, semexpr_pro, semexprs_pro, fmas)
    val res = mkprocdeclc(pro, params, stm)
    res }

  // Transforms each constructor's rules, then generates one procedure per constructor with
  // mapremove. The special axiom is kept and the third component is Nil.
  def gen_melresprocs[A,B,C] (xp : Boolean, tri : (A, List[(Expr, List[Expr])], B),
         expr_cs : List[Constructordef], stm_cs : C) : (A, List[Procdecl], List[Procdecl]) =
    { val c_jexprs = tri._2
      val c_stms = tri._3
      val new_c_jexprs = c_jexprs.map(x => mel_trans_sem_rules(x._1, x._2, expr_cs))
      val new_c_jexprs0 = mapremove((x : (Expr, List[Expr])) => mel_gen_java_resproc (xp, x._1, x._2), new_c_jexprs)
      (tri._1, new_c_jexprs0, Nil) }

  // Reads MELsemaxioms, or MELsemXaxioms when xp is set, and switches the unit to MELsemdl or
  // MELsemXdl before generating. It prints each procedure as name-decl : declaration; with special
  // characters stripped from the name, then returns true.
  def make_meldlsem_both (xp : Boolean) =
  { val dvg = devgraphfct.load_devgraph_til_ok
    val q = get_melsemrules(if (xp) "MELsemXaxioms" else "MELsemaxioms", dvg)
    val drus = divide_melsemrules (q._1, q._2)
    dvg.set_unitsig_dvg(new Specname(if (xp) "MELsemXdl" else "MELsemdl"))
    val ps1 = gen_melresprocs(xp, drus, q._3, q._4)
    val pros = ps1._2 ::: ps1._3
    val strs = pros map (x => xformat("~A-decl : ~A;~2%", remove_special_characters(xformat("~A", x.proc)), x))
    println(concat(strs))
    true     
  }

  // Plain and X variants of the generator.
  def make_meldlsem = make_meldlsem_both (false)
  def make_meldlsemx = make_meldlsem_both (true)

  def mel_smallest_res() = mel_smallest_res_fma 
  def mel_smallest_morph() = mel_smallest_morph_def 
  def mel_smallest_prs() = mel_smallest_prs_def 

  // Works on MELsemaxioms, since xp is fixed to false, after switching the unit to MELsemsmallest.
  // Each rule has sem mapped to ψ by the parsed morphism and is universally closed over its free
  // variables, and the conjunction of the rules implies the parsed result formula. ψ is then
  // replaced by φ in the returned string, so the rule predicates match the result formula's names.
  def make_melsmallest() = {
    val dvg = devgraphfct.load_devgraph_til_ok
    val xp = false
    val spec_name = if (xp) "MELsemXaxioms" else "MELsemaxioms"
    dvg.set_unitsig_dvg(new Specname("MELsemsmallest"))
    val resfma = parser.Parse.parse_expr(mel_smallest_res() , globalsig.readcurrentsig)
    val defopt = parser.Parse.parse_exprlist (mel_smallest_prs())
    val mo = parser.Parse.parse_morphism (mel_smallest_morph())
    val spe = dvg.get_spec_dvg(spec_name) 
    val axs = spe.axiomlist
    val fmas = axs map (x => x.theoremseq.suc.head)
    val smfmas = fmas.map(phi => { val vrs = phi.free
                                   val newphi = phi.apply_morphism(mo)
                                   mkall(Vl1(vrs), newphi) })
    val res = mkimp(mk_conjunction(smfmas), resfma)
    val str = xformat("Smallest : ~2%~A  ;~2%", res)
    val str1 = morestringfuns.replace_string("ψ", "φ", str)
    str1
  }

}
