/*
 * Translates Java semantics axioms from the development graph into procedure declarations, and
 * prints one implication built over those axioms under the label Smallest. The first axiom is set
 * aside; the remaining jexpr and jstatement rules are grouped by the constructor that heads their
 * second argument. Each rule is rewritten so that its constructor pattern and its result tuple
 * become equations in the precondition, over fresh variables. The preconditions of all rules for
 * one constructor are then merged into a decision tree of if, call, assignment, Skip and Abort
 * statements, where sem or semX conditions become procedure calls. The global flag
 * new_store_modelp chooses between store and context variable names and formula texts throughout.
 */
package kiv.java

import kiv.expr.{Expr, Xov, Vl1, cvars, exprconstrs, exprfuns, formulafct, typefuns, variables}
import kiv.expr.exprconstrs.mkap
import kiv.expr.exprfuns.{mkcon, mkeq, mkimp}
import kiv.expr.opxovconstrs.{makeop, mkxov}
import kiv.java.javafct.new_store_modelp
import kiv.printer.prettyprint.{lformat, xformat}
import kiv.prog.{Abort, Proc, Procdecl, Prog, Skip, Vblock, Vdl1}
import kiv.prog.asgconstrs.mkasg
import kiv.prog.procpdlconstrs.{mkfpl, mkproc, mkprocdeclc}
import kiv.prog.progconstrs.{mkapl, mkcall, mkcomp, mkif, mkparasg1}
import kiv.prog.vdlconstrs.{mkrvardecl, mkvardecl}
import kiv.project.{Specname, devgraphfct}
import kiv.signature.globalsig
import kiv.spec.{Constructordef, Gen}
import kiv.util.{listfct, morestringfuns, primitive}
import kiv.util.basicfuns.{el2xl, fail, orl}
import kiv.util.primitive.find
import kiv.util.string.remove_special_characters
import kiv.util.stringfuns.concat

object semcheck {

  /**
   * Returns the state variable name for the active model, with num appended unless num is
   * negative: with new_store_modelp false, -1 gives st and 4 gives st4; with it true, 4 gives
   * jcon4.
   */
  def store_or_context_variable(num : Int) : String = {
    val str1 = if (new_store_modelp) "jcon" else "st"
    if (num < 0) str1 else lformat("~A~A", str1, num)
  }

  /**
   * Looks through an implication to its conclusion; typelist(1) is the sort of the conclusion's
   * second argument, so sem(s, e, tds, r) with e of sort jexpr matches.
   */
  def is_jexpr_semrule(phi : Expr) : Boolean = {
    val psi = if (phi.impp) phi.fma2 else phi;
    val fu = psi.fct;
    val sy = fu.typ.typelist(1).toSort.sortsym;
    sy == Symbol("jexpr")
  }

  /**
   * Same test as is_jexpr_semrule for sort jstatement; a rule matching neither test ends up in
   * neither list of divide_semrules.
   */
  def is_jstm_semrule(phi : Expr) : Boolean = {
    val psi = if (phi.impp) phi.fma2 else phi;
    val fu = psi.fct;
    val sy = fu.typ.typelist(1).toSort.sortsym;
    sy == Symbol("jstatement")
  }

  /**
   * Takes the first generation clause whose generated sorts include jexpr and the first including
   * jstatement, and returns each clause's constants followed by its functions; rules are later
   * grouped by these constructors.
   */
  def get_constrs(gs : List[Gen]) : (List[Expr], List[Expr]) = {
    val expr_gen = find((g : Gen) => g.gensortlist.map(_.toSort.sortsym).contains(Symbol("jexpr")), gs);
    val stm_gen = find((g : Gen) => g.gensortlist.map(_.toSort.sortsym).contains(Symbol("jstatement")), gs);
    (expr_gen.genconstlist ::: expr_gen.genfctlist, stm_gen.genconstlist ::: stm_gen.genfctlist)
  }

  /**
   * Keeps the rules whose conclusion's second argument is headed by c: a bare operation is
   * compared as itself, an application by its function, so sem(s, e1 + e2, tds, r) is kept for c =
   * +.
   */
  def fmas_for_constr(c : Expr, fmas : List[Expr]) : List[Expr] = fmas.filter(phi => {
    val psi = if (phi.impp) phi.fma2 else phi
    val arg = psi.termlist(1)
    val co = if (arg.opp) arg else arg.fct
    val co_args = if (arg.opp) Nil else arg.termlist
    c == co
  })

  /**
   * Pairs each constructor with its rules and requires the match counts to add up to the number of
   * rules: with 10 rules, groups of 4, 3 and 3 pass, while one rule headed by no listed
   * constructor leaves the sum at 9, prints a message and throws fail.
   */
  def sort_constrs(cs : List[Expr], fmas : List[Expr]) : List[(Expr, List[Expr])] = {
    val res = cs.map(c => (c, fmas_for_constr(c, fmas)));
    val l = res.foldLeft(0)((i: Int, x) => i + x._2.length)
    if (l == fmas.length) res else {println("sort-constrs: Some rules lost!?"); throw fail}
  }

  /**
   * Obtains the development graph from load_devgraph_til_ok and reads the named specification's
   * rules through get_semrules on it.
   */
  def load_semrules(spec_name : String) : (List[Expr], List[Gen], List[Constructordef], List[Constructordef]) = {
    devgraphfct.load_devgraph_til_ok.get_semrules(spec_name)
  }

  // the first axiom is kept apart as the special axiom
  def divide_semrules(fmas : List[Expr], gs : List[Gen]) : (Expr, List[(Expr, List[Expr])], List[(Expr, List[Expr])]) = {
    val special_ax = fmas.head
    // Only the axioms after the first are classified; fmas must not be empty, because head throws
    // on an empty list.
    val expr_axs = fmas.tail.filter(is_jexpr_semrule)
    val stm_axs = fmas.tail.filter(is_jstm_semrule)
  
    val unsafe_expr_axs = expr_axs.filterNot(_.impp)
    val unsafe_stm_axs = stm_axs.filterNot(_.impp)
    unsafe_expr_axs ::: unsafe_stm_axs

    // The result holds the special axiom, then the jexpr constructors with their rules, then the
    // jstatement constructors with theirs; either sort_constrs call throws fail if its rule count
    // does not add up.
    val cs = get_constrs(gs)
    val jexpr_cs = sort_constrs(cs._1, expr_axs)
    val jstm_cs = sort_constrs(cs._2, stm_axs)
    (special_ax, jexpr_cs, jstm_cs)
  }

  def check_semrule[A,B](special_ax : A, c_rule : (B, List[Expr])) : Boolean = {
    val c = c_rule._1
    val rules = c_rule._2
    // A constructor with no rules only causes a printed warning naming it.
    if (rules.isEmpty)
    {
      println(lformat("Warning: empty rulelist for ~A!", c))
    }
    val pre_conds = rules.map(phi => if (phi.impp) phi.fma1 else globalsig.bool_true)
    true
  }

  /**
   * Checks every jexpr pair, then every jstatement pair, stopping at the first false result.
   */
  def check_semrules[A,B,C](tri : (A, List[(B, List[Expr])], List[(C, List[Expr])])) : Boolean =
    tri._2.forall(x => check_semrule(tri._1, x)) && tri._3.forall(x => check_semrule(tri._1, x))

  /**
   * Looks one level into a pattern argument: for arg = g(y) with selector s it returns (true, g's
   * constructor predicate on the_expr, [(y, s(the_expr))]); when arg is neither an application nor
   * an operation, or the block fails, orl gives the fallback (false, true, [(arg, the_expr)]),
   * pairing arg with the_expr directly.
   */
  def jexpr_sels(arg : Expr, the_expr : Expr, c_defs : List[Constructordef]) : (Boolean, Expr, List[(Expr, Expr)]) =
    orl({
      val c = if (arg.app) arg.fct else if (arg.opp) arg else throw fail
      val c_def = find((c_def : Constructordef) => c == c_def.constructorop, c_defs)
      val the_test = mkap(c_def.constructorprd, List(the_expr))
      val sub_args = if (arg.opp) Nil else arg.termlist;
      val sels = c_def.selectorlist.map(_.selectorfct)
      val sel_args = sels.map({o2: Expr => mkap(o2, List(the_expr))})
      (true, the_test, primitive.map2((x : Expr, y : Expr) => (x, y), sub_args, sel_args))
    }, (false, globalsig.bool_true, List((arg, the_expr))))

  /**
   * Rewrites a rule whose conclusion has a constructor pattern c(args) in second position so that
   * a fresh variable stands there, with the constructor test, selector bindings and subterm
   * equations moved into the precondition.
   */
  def sem_rule_elim_constrs(c : Expr, inpsi : Expr, c_defs : List[Constructordef]) : Expr 
  = {
    var psi = inpsi;
    var phi = if (psi.impp) psi.fma2 else psi;
    var arg = phi.termlist(1);
    val je_str = "jexpr";
    val stm_str = "jstm";
    // The fresh variable is named jexpr for expression rules and jstm otherwise; if the rule
    // already uses that name, the existing variable is renamed away from old_vars, and phi and arg
    // are recomputed from the renamed psi.
    val exprp = arg.typ.toSort.sortsym == Symbol(je_str);
    val new_var = if (exprp) mkxov(Symbol(je_str)) else mkxov(Symbol(stm_str));
    val old_vars = psi.variables;
    if (old_vars.contains(new_var))
      psi = psi.replace(List(new_var),
			variables.get_new_vars_if_needed(List(new_var), old_vars),
			false)
    phi = if (psi.impp) psi.fma2 else psi;
    arg = phi.termlist(1);
    val c_def = find((c_def : Constructordef) => c == c_def.constructorop, c_defs);
    val the_test = mkap(c_def.constructorprd, List(new_var));
    val sub_args = if (arg.opp) Nil else arg.termlist;
    val sels = c_def.selectorlist.map(_.selectorfct);
    val sel_args = sels.map(o => mkap(o, List(new_var)));
    // For c(x, g(y)) with selectors s1, s2 on the fresh variable v, this yields (false, true, [(x,
    // s1(v))]) and (true, g's predicate on s2(v), [(y, g's selector on s2(v))]).
    val xx_args = primitive.map2((x : Expr, y : Expr) => jexpr_sels(x, y, c_defs), sub_args, sel_args);
    val x_tests = listfct.triple2s(xx_args.filter(_._1)); // jexpr-sels returns first arg whether expr (not variable) arg
    // x_args is the flat list of (pattern subterm, selector term) pairs over all arguments.
    val x_args = primitive.mk_append(listfct.triple3s(xx_args));
    // When every pattern subterm is a variable, plain variable substitution suffices and no
    // equations are added; otherwise the subterms are replaced as terms, and each non-variable
    // subterm t with selector term e adds e = t to the precondition.
    val simplep = primitive.fsts(x_args).forall(_.xovp);
    val new_psi =
      if (simplep)
	psi.subst(el2xl(primitive.fsts(x_args)), primitive.snds(x_args), false, false)
      else 
	psi.subst_terms_in_fma (primitive.fsts(x_args), primitive.snds(x_args));
    var new_phi = if (new_psi.impp) new_psi.fma2 else new_psi;
    // The conclusion is rebuilt with the fresh variable in second position, keeping positions 0, 2
    // and 3 from the substituted rule, so exactly four arguments are assumed.
    new_phi = mkap(new_phi.fct, List(new_phi.termlist(0), new_var,
				     new_phi.termlist(2), new_phi.termlist(3)));
    val x_fmas =
      if (simplep)
	Nil
      else 
	primitive.FlatMap((x : (Expr, Expr)) => if (x._1.xovp) Nil else List(mkeq(x._2, x._1)), x_args);
    // The precondition order is the constructor test, the nested constructor tests, the subterm
    // equations, then the rule's old precondition; the_test is always present, so the result is an
    // implication.
    val x_all = the_test :: x_tests ::: x_fmas ::: (if (new_psi.impp) List(new_psi.fma1) else Nil);
    if (x_all.isEmpty) new_phi else mkimp (formulafct.mk_conjunction(x_all), new_phi)
  }

  // Replaces the conclusion's result tuple by fresh variables: sem(s, e, tds, v1 × (st1 × val1))
  // becomes sem(s, e, tds, v4 × (st4 × val4)), and v4 = v1, st4 = st1, val4 = val1 are appended
  // after the old precondition; statements use v4 and st4 only.
  def sem_rule_new_res_vars[A,B](c : A, psi : Expr, c_defs : B) : Expr = {
    val phi = if (psi.impp) psi.fma2 else psi;
    val arg = phi.termlist(1);
    val exprp = arg.typ.toSort.sortsym == Symbol("jexpr");
    val res_arg = phi.termlist(3);
    val res_args = if (exprp) List(res_arg.termlist.head,
				   res_arg.termlist(1).termlist.head,
				   res_arg.termlist(1).termlist(1))
                   else List(res_arg.termlist.head, res_arg.termlist(1));
    val v4_sy = "v4";
    val st4_sy = store_or_context_variable(4);
    val val4_sy = "val4";
    val v4 = mkxov(Symbol(v4_sy));
    val st4 = mkxov(Symbol(st4_sy));
    val val4 = mkxov(Symbol(val4_sy));
    val vars = if (exprp) List(v4, st4, val4) else List(v4, st4);
    // If any of these names already occurs in the rule, it prints the rule and throws fail rather
    // than renaming.
    if (!primitive.detintersection(vars, psi.variables).isEmpty)
    { println(lformat("Variables not new in ~A.", psi)); throw fail };
    val new_res = if (exprp) mkap(res_arg.fct, List(v4, mkap(res_arg.termlist(1).fct, List(st4, val4)))) else mkap(res_arg.fct, List(v4, st4));
    val new_phi = mkap(phi.fct, List(phi.termlist(0), phi.termlist(1), phi.termlist(2), new_res));
    val x_res = primitive.map2((x : Expr, y : Expr) => mkeq(x, y), vars, res_args);
    val x_all = if (psi.impp) psi.fma1 :: x_res else x_res;
    if (x_all.isEmpty) new_phi else mkimp(formulafct.mk_conjunction(x_all), new_phi)
  }

  // True for an application of sem, or of semX when xp is set; anything else gives false.
  def is_sem_fma(xp : Boolean, phi : Expr) : Boolean =
    if (phi.app && phi.fct.opsym == Symbol(if (xp) "semX" else "sem")) true else false

  // moves the sem conditions in front of the other conditions
  def sem_rule_collect_sems(xp : Boolean, psi : Expr) : Expr = {
    if (psi.impp) {
      val conds = psi.fma1.split_conjunction
      val phi = psi.fma2
      // Each group keeps its relative order; a formula that is not an implication is returned
      // unchanged.
      val sem_conds = conds.filter(is_sem_fma(xp, _))
      val oth_conds = conds.filterNot(is_sem_fma(xp, _))
      mkimp(formulafct.mk_conjunction(sem_conds ::: oth_conds), phi)
    } else psi
  }

  // Walks the conditions in order and requires each to read only bound variables: a sem condition
  // its first three arguments, newref or is_newref_list all arguments but the first, anything else
  // all its variables. After each condition all its variables count as bound. With x and y bound,
  // [sem(x, y, x, z), z = x] passes, but [z = x, sem(x, y, x, z)] throws fail at the first
  // condition.
  def check_conds_varorder(xp : Boolean, conds : List[Expr], in_vars : List[Xov]) : Boolean =
    if (conds.isEmpty) true else {
      val phi = conds.head
      val is_semp = is_sem_fma(xp, phi)
      val is_newrefp = phi.app && List(Symbol("newref"), Symbol("is_newref_list")).contains(phi.fct.opsym)
      val ned_vars = if (is_semp)
                       cvars.variables_exprlist(phi.termlist.take(3))
                     else if (is_newrefp)
                       el2xl(phi.termlist.tail)
                     else phi.variables
      if (!primitive.detdifference(ned_vars, in_vars).isEmpty)
        throw fail
      check_conds_varorder(xp, conds.tail, primitive.detunion(in_vars, phi.variables))
    }

  // Variables of all four conclusion arguments start out bound, result variables included; a
  // failed check prints the rule and fails again through orl, and a non-implication passes.
  def sem_rule_check_varorder[A](xp : Boolean, psi : Expr, res_eqsp : A) : Boolean = if (!psi.impp) true else
  {
    val phi = psi.fma2
    val conds = psi.fma1.split_conjunction
    val args = phi.termlist
    val in_vars = primitive.detunion(args(0).variables, primitive.detunion(args(1).variables, args(2).variables))
    val out_vars = args(3).variables
    orl[Boolean]((check_conds_varorder(xp, conds, primitive.detunion(in_vars, out_vars))),
      {println(lformat("Bad variable order in ~A", psi)); fail})
  }

  def trans_sem_rule(c : Expr, psi : Expr, c_defs : List[Constructordef]) : Expr = {
    // The result has the form (constructor test and equations and old precondition, then the
    // result equations) implies sem with the fresh variable and fresh result tuple.
    val psi1 = sem_rule_elim_constrs (c, psi, c_defs)
    val psi2 = sem_rule_new_res_vars (c, psi1, c_defs)
    psi2
  }

  def trans_sem_rules(c : Expr, fmas : List[Expr], c_defs : List[Constructordef]) : (Expr, List[Expr]) = {
    // Keeps the constructor next to its rewritten rules, in the same order.
    val new_fmas = fmas.map (phi => trans_sem_rule (c, phi, c_defs));
    (c, new_fmas)
  }

  //一つめのかたまり
  def next_nonsem_fmas(xp : Boolean, conds : List[Expr]) : List[Expr] = {
    // Takes the leading conditions before the first sem condition: for [a, b, sem(...), c] it
    // gives [a, b].
    if (!conds.isEmpty && !is_sem_fma(xp, conds.head)) conds.head::next_nonsem_fmas(xp, conds.tail) else Nil
  }

  def until_sem_fma(xp : Boolean, conds : List[Expr]) : List[Expr] = {
    // The complement of next_nonsem_fmas: for [a, b, sem(...), c] it gives [sem(...), c], and
    // empty when there is no sem condition.
    if (!conds.isEmpty && !is_sem_fma(xp, conds.head)) until_sem_fma(xp, conds.tail) else conds
  }

  // Picks the next node of the decision tree for the remaining rules, each a list of pending
  // conditions, and returns the test, whether it is a sem call, and no group (all finished), one
  // group to continue with, or two groups for the then and else branches; the first list must not
  // be empty.
  def split_semconds(xp : Boolean, conds : List[List[Expr]]) : (Expr, Boolean, List[List[List[Expr]]]) = {
    val phi = conds.head.head;
    val semp = is_sem_fma(xp, phi);
    val samep = conds.forall(_.head==phi);
    // A sem condition cannot be branched on: if the first rule starts with sem and another rule
    // starts differently, it prints and throws fail.
    if (semp && !samep) { println(xformat("sem? and not same? in ~A", conds)); throw fail }
    else {
      // A first condition shared by all rules, or a sem one, is consumed from every list and
      // duplicate remainders are merged; finishedp means every rule ended at that point.
      val new_conds = if (!semp && !samep) conds else primitive.remove_duplicates(conds.map(_.tail));
      val finishedp = (1 == new_conds.length && new_conds.head.isEmpty);
      val res_conds = if (finishedp) Nil else List(new_conds)
      if (semp) (phi, true, res_conds) else
    if (finishedp) (phi, false, res_conds) else
    if (samep) {
      // A shared plain condition is joined with the next test when that one is also plain and
      // unsplit: [[a, b, x], [a, b, y]] gives test a ∧ b with [[x], [y]] left, where the recursion
      // stops because x splits.
      val sub_res = split_semconds(xp, new_conds);
      if (sub_res._2 || 2 == sub_res._3.length) (phi, false, List(new_conds))
      else (mkcon(phi, sub_res._1), false, sub_res._3)
    } else {   /* (and (not samep) (not semp)) */
      // When rules disagree, the first rule's leading non-sem conditions become the test; rules
      // starting with exactly that prefix form the then group with it removed, all others the else
      // group, so [[x], [y]] gives test x, then group [[]] and else group [[y]].
      val next_test = next_nonsem_fmas(xp, conds.head);
      val rest_test = until_sem_fma(xp, conds.head);
      val len = next_test.length
      val same_conds0 = conds.tail.filter({x : List[Expr] => len<= x.length && next_test==x.take(len)})
      val same_conds = same_conds0.map(_.drop(len));
      val oth_conds = conds.tail.filterNot({x : List[Expr] =>  len<= x.length && next_test==x.take(len)})
      (formulafct.mk_conjunction(next_test), false, List((rest_test::same_conds).map(primitive.remove_duplicates _),
						 oth_conds.map(primitive.remove_duplicates _)))
      }}
  }

  // Declares each of vars through mkrvardecl around stm, the form gen_semresprog_locvars also uses
  // for variables that no equation defines.
  def gen_semprog_vblock(vars : List[Xov], stm : Prog) : Prog = {
    Vblock(Vdl1(vars.map(mkrvardecl _)), stm)
  }

  // Turns a sem condition into a call passing the two components of its first argument, the
  // program, the type declarations and then the result components, three for an expression shaped
  // v × (st × val) and two for a statement, all in the first parameter list.
  def gen_semprog_call(phi : Expr, semstm_pro : Proc, semexpr_pro : Proc) = {
    val args = phi.termlist
    val exprp = args(1).typ.toSort.sortsym==Symbol("jexpr")
    if (exprp) mkcall(semexpr_pro, mkapl(List(args.head.termlist(0), args.head.termlist(1), args(1),
				      args(2), args(3).termlist(0), args(3).termlist(1).termlist(0),
				      args(3).termlist(1).termlist(1)), Nil, Nil))
    else
       mkcall(semstm_pro, mkapl(List(args.head.termlist(0), args.head.termlist(1), args(1),
				 args(2), args(3).termlist(0), args(3).termlist(1)), Nil, Nil))
  }

  // Builds the body recursively: no rules left gives Abort, one finished rule gives Skip, a
  // two-group split becomes if test then first group else second, a sem test becomes a call, and
  // any other test becomes if test then Skip else Abort, followed by the code for the remaining
  // group.
  def gen_semprog[A](xp : Boolean, conds : List[List[Expr]], vars : List[Xov], pro : A, semstm_pro : Proc, semexpr_pro : Proc) : Prog = {
    if (conds.isEmpty) Abort
    else if (1==conds.length && conds.head.isEmpty) Skip
    else {
      val pa_re = split_semconds(xp, conds)
      val phi = pa_re._1
      val semp = pa_re._2
      val rest_conds = pa_re._3
      val splitp = 2==rest_conds.length
      if (semp && splitp) { println(xformat("sem? and split? in ~A", conds)); throw fail }
      // Variables the test mentions that are not yet bound are declared in a block around the
      // statement, and the grown variable list is passed down.
      val x_vars = primitive.detdifference(phi.variables, vars)
      val new_vars = primitive.detunion(phi.variables, vars)
      if (splitp) {
	val stm = mkif(phi, gen_semprog(xp, rest_conds.head, new_vars, pro, semstm_pro, semexpr_pro),
		       gen_semprog(xp, rest_conds(1), new_vars, pro, semstm_pro, semexpr_pro))
	if (x_vars.isEmpty) stm else gen_semprog_vblock(x_vars, stm)
      } else {
        val stm = if (semp)
	            gen_semprog_call(phi, semstm_pro, semexpr_pro)
                  else mkif(phi, Skip, Abort)
        // When the test ended every rule, stm stands alone and res is not used.
        val res = if (rest_conds.isEmpty) Abort
		  else
		    gen_semprog(xp, rest_conds.head, new_vars, pro, semstm_pro, semexpr_pro);
        val stm2 = if (rest_conds.isEmpty) stm else mkcomp(stm, res);
	if (x_vars.isEmpty) stm2 else gen_semprog_vblock(x_vars, stm2)
      }
    }
  }

  // All rules of a constructor must share one conclusion, otherwise it prints and throws fail; the
  // conclusion's variables count as bound, and no rules gives Abort.
  def gen_semproc[A](xp : Boolean, pro : A, semstm_pro : Proc, semexpr_pro : Proc, fmas : List[Expr]) : Prog = {
    if (fmas.isEmpty) Abort
    else {
      // Drops the first conjunct of each precondition, which after trans_sem_rule is the
      // constructor test on the fresh variable.
      val conds = fmas.map(_.fma1.split_conjunction.tail)
      val succ = fmas.head.fma2
      if (!fmas.forall(succ==_.fma2))
      {  println(xformat("gen-semproc: Bad succedent rules ~A", fmas));
	 throw fail }
      val vars = fmas.head.fma2.variables
      // A failure while building the body prints the rules and fails again through orl.
      orl[Prog]((gen_semprog(xp, conds, vars, pro, semstm_pro, semexpr_pro)),
	 {println(lformat("gen-semproc: Bad condition rules ~A", fmas)); fail}) } }

  // Names the procedure after the constructor followed by #, with fixed names for +, and puts v,
  // the state variable, the program variable, tds and the three or two result variables in one
  // parameter list; the declaration is printed before it is returned.
  def gen_java_proc(c : Expr, fmas : List[Expr]) : Procdecl = {
    val xp = false;
    val exprp = c.typ.toSort.sortsym == Symbol("jexpr")
    val proc_name = if (c.opsym == Symbol("+")) { if (exprp) "concexpr#" else "jconcstm#" }
                    else lformat("~A#", c)
    val semstm_n = "semstm#"
    val semexpr_n = "semexpr#"

    val pro = mkproc(Symbol(proc_name))
    val semstm_pro = mkproc(Symbol(semstm_n))
    val semexpr_pro = mkproc(Symbol(semexpr_n))
    val params =
      mkfpl((if (exprp) List("v", store_or_context_variable(-1), "jexpr", "tds", "v4", store_or_context_variable(4), "val4")
     	     else List("v", store_or_context_variable(-1), "jstm", "tds", "v4", store_or_context_variable(4))).
	    map(s => mkxov(Symbol(s))),
	    Nil, Nil)
    val stm = gen_semproc(xp, pro, semstm_pro, semexpr_pro, fmas)
    val res = mkprocdeclc(pro, params, stm)
    println(xformat ("~A~2%", res))
    res
  }

  // Rewrites each constructor's rules using the constructor definitions of its kind, then builds
  // one procedure per constructor; the special axiom passes through unchanged.
  def gen_procs[A](tri : (A, List[(Expr, List[Expr])], List[(Expr, List[Expr])]),
		   expr_cs : List[Constructordef], stm_cs : List[Constructordef]) : (A, List[Procdecl], List[Procdecl]) = {
    val c_jexprs = tri._2
    val c_jstms =  tri._3
    val new_c_jexprs = c_jexprs.map(x => trans_sem_rules(x._1, x._2, expr_cs))
    val new_c_jstms  = c_jstms.map(x => trans_sem_rules(x._1, x._2, stm_cs))
    val new_c_jexprs0 = new_c_jexprs.map({x : (Expr, List[Expr]) => gen_java_proc(x._1, x._2)})
    val new_c_jstms0 = new_c_jstms.map({x : (Expr, List[Expr]) => gen_java_proc(x._1, x._2)})
    (tri._1, new_c_jexprs0, new_c_jstms0)
  }

  // A result formula is an equation whose left side is the variable v4, as sem_rule_new_res_vars
  // produces.
  def is_res_fma(phi : Expr) : Boolean = if (phi.eqp && phi.term1.xovp && Symbol("v4")==phi.term1.asInstanceOf[Xov].xovsym) true else false

  // Takes the leading conditions before the first sem condition or result equation.
  def next_nonsemres_fmas(xp : Boolean, conds : List[Expr]) : List[Expr] = if (conds.isEmpty) Nil else
    if (is_sem_fma(xp, conds.head) || is_res_fma(conds.head)) Nil else conds.head::next_nonsemres_fmas(xp, conds.tail)

  // Returns the conditions from the first sem condition or result equation on, or empty when there
  // is none.
  def until_semres_fma(xp : Boolean, conds : List[Expr]) : List[Expr] = if (conds.isEmpty) Nil else
      if (is_sem_fma(xp, conds.head) || is_res_fma(conds.head)) conds else until_semres_fma(xp, conds.tail)

  /* like split_semconds, but equations on the v4 variable are treated as result formulas */
  def split_semresconds(xp : Boolean, conds : List[List[Expr]]) : (Expr, Boolean, Boolean, List[List[List[Expr]]]) = {
    val phi = conds.head.head;
    val semp = is_sem_fma(xp, phi);
    val resp = is_res_fma(phi);
    val samep = conds.forall(_.head==phi);
    // Only a plain condition may differ between rules; a sem condition or result equation that not
    // every rule starts with is printed and throws fail.
    if (!semp && !resp || samep) {
      val new_conds = if (!semp && !samep) { if (resp) Nil else conds}
		      else primitive.remove_duplicates(conds.map(_.tail))
      val res_conds = if (resp) Nil else List(new_conds)
      if (semp) (phi, true, false, res_conds) else
      // A result equation ends the path: the conjunction of all conditions left in the first rule
      // becomes the assignments, and no group follows.
      if (resp) (formulafct.mk_conjunction(conds.head), false, true, res_conds) else
    if (samep) {
      val sub_res = split_semresconds(xp, new_conds);
      // The merge of shared plain conditions also stops in front of a result test, keeping the
      // equations as their own node.
      if (sub_res._2 || sub_res._3 || 2 == sub_res._4.length) (phi, false, false, List(new_conds))
      else (mkcon(phi, sub_res._1), false, false, sub_res._4)
    } else {   /* (and (not samep) (not semp) (not resp)) */
      val next_test = next_nonsemres_fmas(xp, conds.head);
      val rest_test = until_semres_fma(xp, conds.head);
      val len = next_test.length
      val same_conds0 = conds.tail.filter({x : List[Expr] => len<= x.length && next_test==x.take(len)})
      val same_conds = same_conds0.map(_.drop(len));
      val oth_conds = conds.tail.filterNot({x : List[Expr] => len<= x.length && next_test==x.take(len)})
      (formulafct.mk_conjunction(next_test), false, false, List((rest_test::same_conds).map(primitive.remove_duplicates _),
						 oth_conds.map(primitive.remove_duplicates _)))
      }} else
    { println(xformat("sem? or res? and not same? in ~A", conds)); throw fail }
  }

  // Turns a conjunction of equations into one parallel assignment, so v4 = v1 ∧ st4 = st1 assigns
  // v1 to v4 and st1 to st4 together; every left side must be a variable, because of the cast.
  def gen_semresprog_asgs(phi : Expr) = {
    val eqs = phi.split_conjunction
    mkparasg1(eqs.map((x : Expr) => mkasg(x.term1.asInstanceOf[Xov], x.term2)))
  }

  def gen_semresprog_vblock(x_vars : List[Xov], stm2 : Prog, the_call : Prog) : Prog = {
    // The variables a sem call introduces must be exactly the call's avarparams, otherwise it
    // prints and throws fail.
    if (!primitive.set_equal(x_vars, the_call.apl.avarparams)) {
      println(lformat("gen-semresprog-vblock: Bad variables ~A in ~A with call ~A", x_vars, stm2, the_call))
      throw fail
    }
    else {
      val lty = "javavalue"
      val ltys = "javavalues"
      val inits1 = List("v", store_or_context_variable(-1)).
           map(s => mkxov(Symbol(s)))
      // Initial values by sort are the variable v, the state variable, noval of sort javavalue and
      // [] of sort javavalues; x_vars are grouped by these sorts, only the first variable of each
      // group is declared, and an empty group makes the function throw fail.
      val inits = inits1 ::: List(makeop(Symbol("noval"), typefuns.mksort(Symbol(lty)).toType),
				  makeop(Symbol("[]"), typefuns.mksort(Symbol(ltys)).toType))
      val sos = inits.map(_.typ);
      val s_vars = variables.sort_vars_to_sortlist(x_vars, sos);
      Vblock(Vdl1(listfct.mapremove2((x : List[Xov], y : Expr) =>
			if (x.isEmpty) throw fail else mkvardecl(x.head, y),
			s_vars, inits)), stm2)
    }
  }

  // Each equation x = t in the test whose left side is a new variable becomes a declaration of x
  // with initial value t; the other new variables are reported and declared with mkrvardecl, so
  // for y = f(x) ∧ z > 0 with new y and z, y starts as f(x) and z is reported.
  def gen_semresprog_locvars (x_vars : List[Xov], stm2 : Prog, phi : Expr) : Prog = {
   val fmas = phi.split_conjunction;
   val eqs = fmas.filter(x => x.eqp && x_vars.contains(x.term1));
   val eq_vars = el2xl(eqs.map(_.term1));
   val xx_vars = primitive.detdifference(x_vars, eq_vars);
   if (!xx_vars.isEmpty)
   {
     println(lformat("gen-semresprog-locvars: Random variables ~A for ~A and xvars ~A~%", xx_vars, phi, x_vars))
   };
   Vblock (Vdl1(eqs.map(x => mkvardecl(x.term1.asInstanceOf[Xov], x.term2)) ::: xx_vars.map(vari => mkrvardecl(vari))), stm2);
  }

  // Chooses the callee by the program argument's sort: jexpr or jexprlist call semexpr or semexprs
  // with three result components, and otherwise jstatement calls semstm and any other sort
  // semstms, with two. The first four values go in the first parameter list and the result
  // components in the second, which gen_semresprog_vblock compares.
  def gen_semresprog_call(phi : Expr, semstm_pro : Proc, semstms_pro : Proc, semexpr_pro : Proc, semexprs_pro : Proc) : Prog = {
   val args = phi.termlist
   val res_sym = args(1).typ.toSort.sortsym;
   val exprp = args(1).typ.toSort.sortsym==Symbol("jexpr");
   if (res_sym==Symbol("jexpr") || res_sym==Symbol("jexprlist"))
     mkcall(if (res_sym==Symbol("jexpr")) semexpr_pro else semexprs_pro,
       mkapl(List(args.head.termlist(0), args.head.termlist(1), args(1),
	          args(2)),
	     List(args(3).termlist(0), args(3).termlist(1).termlist(0),
	          args(3).termlist(1).termlist(1)),
	     Nil))
   else
     mkcall(if (res_sym==Symbol("jstatement")) semstm_pro else semstms_pro,
       mkapl(List(args.head.termlist(0), args.head.termlist(1), args(1),
	          args(2)),
	     List(args(3).termlist(0), args(3).termlist(1)),
	     Nil))
  }

  // Same tree walk as gen_semprog, except that result tests become parallel assignments and that
  // new variables of an unsplit test are declared through gen_semresprog_vblock after a sem call
  // and through gen_semresprog_locvars otherwise.
  def gen_semresprog[A](xp : Boolean, conds : List[List[Expr]], vars : List[Xov], pro : A,
			semstm_pro : Proc, semstms_pro : Proc, semexpr_pro : Proc, semexprs_pro : Proc) : Prog = {
   if (conds.isEmpty) Abort
   else if (1==conds.length && conds.head.isEmpty) Skip
   else {
     val pa_re = split_semresconds(xp, conds)
     val phi = pa_re._1
     val semp = pa_re._2
     val resp =pa_re._3
     val rest_conds = pa_re._4
     val splitp = 2==rest_conds.length
     if (semp && splitp) {println(xformat("sem? and split? in ~A", conds)); throw fail}
     val x_vars = primitive.detdifference(phi.variables, vars)
     val new_vars = primitive.detunion(phi.variables, vars)
    if (splitp) {
       val stm = mkif(phi, gen_semresprog(xp, rest_conds.head, new_vars, pro, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro),
		      gen_semresprog(xp, rest_conds(1), new_vars, pro, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro))
       if (x_vars.isEmpty) stm else gen_semprog_vblock(x_vars, stm)
     } else {
        val stm = if (semp)
	           gen_semresprog_call(phi, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro)
                  else if (resp) gen_semresprog_asgs(phi)
                       else mkif(phi, Skip, Abort)
        val res = if (rest_conds.isEmpty) Abort
		  else
		    gen_semresprog(xp, rest_conds.head, new_vars, pro, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro)
        val stm2 = if (rest_conds.isEmpty) stm else mkcomp(stm, res)
	if (x_vars.isEmpty) stm2
        else if (semp) gen_semresprog_vblock(x_vars, stm2, stm)
        else gen_semresprog_locvars(x_vars, stm2, phi)
     }
   }
  }

  // Same checks and condition preparation as gen_semproc, handing the four procedures to
  // gen_semresprog.
  def gen_semresproc[A](xp : Boolean, pro : A, semstm_pro : Proc, semstms_pro : Proc, semexpr_pro : Proc, semexprs_pro : Proc, fmas : List[Expr]) : Prog = {
    if (fmas.isEmpty) Abort
    else {
      val conds = fmas.map(_.fma1.split_conjunction.tail)
      val succ = fmas.head.fma2
      if (!fmas.forall(succ==_.fma2))
      {  println(xformat("gen-semresproc: Bad succedent rules (should have as succedent ~%~A~%, but have~%~A~%",
			 succ, fmas));
	 throw fail }
      val vars = fmas.head.fma2.variables
      orl[Prog]((gen_semresprog(xp, conds, vars, pro, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro)),
	 {println(lformat("gen-semproc: Bad condition rules ~A", fmas)); fail}) } }

  // Accepts only jexpr and jstatement constructors and throws fail for others; + and [] get fixed
  // names, others the constructor followed by X# when xp is set or # otherwise, and the semX
  // procedures replace the sem ones when xp is set.
  def gen_java_resproc (xp : Boolean, c : Expr, fmas : List[Expr]) : Procdecl = {
    val exprp = c.typ.toSort.sortsym == Symbol("jexpr");
    val stmp = c.typ.toSort.sortsym == Symbol("jstatement");
    if (!exprp && !stmp) throw fail;
    val proc_name = if (c.opsym == Symbol("+")) { if (exprp) "consjexpr#" else "consjstm#" }
                    else if (c.opsym == Symbol("[]")) { if (exprp) "emptyjexpr#" else "emptyjstm#" }
                    else if (xp) lformat("~AX#", c) else lformat("~A#", c)
    val semstm_n = if (xp) "semXstm#" else "semstm#"
    val semstms_n = if (xp) "semXstms#" else "semstms#"
    val semexpr_n = if (xp) "semXexpr#" else "semexpr#"
    val semexprs_n = if (xp) "semXexprs#" else "semexprs#"

    val pro = mkproc(Symbol(proc_name))
    val semstm_pro = mkproc(Symbol(semstm_n))
    val semstms_pro = mkproc(Symbol(semstms_n))
    val semexpr_pro = mkproc(Symbol(semexpr_n))
    val semexprs_pro = mkproc(Symbol(semexprs_n))
    // Inputs v, the state variable, the program variable and tds form the first parameter list,
    // and the result variables the second.
    val params =
      mkfpl((if (exprp) List("v", store_or_context_variable(-1), "jexpr", "tds")
     	     else List("v", store_or_context_variable(-1), "jstm", "tds")).
	    map(s => mkxov(Symbol(s))),
	    (if (exprp) List("v4", store_or_context_variable(4), "val4")
     	     else List("v4", store_or_context_variable(4))).
	    map(s => mkxov(Symbol(s))),
	    Nil)
    val stm = gen_semresproc(xp, pro, semstm_pro, semstms_pro, semexpr_pro, semexprs_pro, fmas)
    val res = mkprocdeclc(pro, params, stm)
    res
  }

  // Like gen_procs, but builds the procedures with result parameters, passes xp through and
  // collects them with primitive.mapremove.
  def gen_resprocs[A](xp : Boolean, tri : (A, List[(Expr, List[Expr])], List[(Expr, List[Expr])]),
		   expr_cs : List[Constructordef], stm_cs : List[Constructordef]) : (A, List[Procdecl], List[Procdecl]) = {
    val c_jexprs = tri._2
    val c_jstms =  tri._3
    val new_c_jexprs = c_jexprs.map(x => trans_sem_rules(x._1, x._2, expr_cs))
    val new_c_jstms  = c_jstms.map(x => trans_sem_rules(x._1, x._2, stm_cs))
    val new_c_jexprs0 = primitive.mapremove({x : (Expr, List[Expr]) => gen_java_resproc(xp, x._1, x._2)}, new_c_jexprs)
    val new_c_jstms0 = primitive.mapremove({x : (Expr, List[Expr]) => gen_java_resproc(xp, x._1, x._2)}, new_c_jstms)
    (tri._1, new_c_jexprs0, new_c_jstms0)
  }

  // Reads semXaxioms or semaxioms, divides the rules, sets the unit signature to semXdl or semdl
  // before generating, and prints each declaration as name-decl followed by it, with special
  // characters removed from the name; the result is always true.
  def make_dlsem_both (xp : Boolean) : Boolean = {
    val dvg = devgraphfct.load_devgraph_til_ok
    val q = dvg.get_semrules(if (xp) "semXaxioms" else "semaxioms");
    val drus = divide_semrules(q._1, q._2);
    dvg.set_unitsig_dvg(Specname(if (xp) "semXdl" else "semdl"));
    val ps1 = gen_resprocs(xp, drus, q._3, q._4);
    val pros = ps1._2 ::: ps1._3;
    val strs = pros.map(x => xformat("~A-decl : ~A;~2%", remove_special_characters(xformat("~A", x.proc)), x));
    println(concat(strs));
    true
  }

  def make_dlsem : Boolean = make_dlsem_both(false)

  def make_dlsemx : Boolean = make_dlsem_both(true)

  // These three choose the store or context variant of the texts below according to
  // new_store_modelp.
  def smallest_res() : String = if (new_store_modelp) smallest_res_context else smallest_res_store;
  def smallest_morph() : String = if (new_store_modelp) smallest_morph_context else smallest_morph_store;
  def smallest_prs() : String = if (new_store_modelp) smallest_prs_context else smallest_prs_store;

  // Each axiom's succedent has sem renamed to the ψ predicates by the morphism and is closed
  // universally over its free variables; the conjunction of these implies the parsed result
  // formula, with the unit signature set to semsmallest before parsing.
  def make_dlsmallest() : String = {
    val dvg =  devgraphfct.load_devgraph_til_ok;
    val xp = false;
    val spec_name = if (xp) "semXaxioms" else "semaxioms";
    dvg.set_unitsig_dvg(Specname("semsmallest"));
    val resfma = kiv.parser.Parse.parse_expr(smallest_res, globalsig.readcurrentsig)
    val pres = kiv.parser.Parse.parse_exprlist(smallest_prs)
    val mo = kiv.parser.Parse.parse_morphism(smallest_morph)
    val spe = dvg.get_spec_dvg(spec_name);
    val axs = spe.axiomlist;
    val fmas = axs.map(_.theoremseq.suc.head);
    val smfmas = fmas.map(phi => {val vrs = phi.free;
				  val newphi = phi.apply_morphism(mo);
				  exprconstrs.mkall(Vl1(vrs), newphi)})
    val res = exprfuns.mkimp(formulafct.mk_conjunction(smfmas), resfma)
    val str = xformat("Smallest : ~2%~A  ;~2%", res)
    // ψ is replaced by φ in the printed text, matching the φ predicates used in smallest_res.
    val str1 = morestringfuns.replace_string("ψ", "φ", str)
    str1
  }

  // Four conjuncts, each stating that a sem fact for statements, statement lists, expressions or
  // expression lists implies the matching φ predicate, over store variables.
  val smallest_res_store = """
    (∀ v, st, jstm, tds, v0, st0.
    sem(v × st, jstm  , tds, v0 × st0) → φstm(v × st, jstm , tds, v0 × st0))
  ∧ (∀ v, st, jstms, tds, v0, st0.
    sem(v × st, jstms , tds, v0 × st0) → φstms(v × st, jstms, tds, v0 × st0))
  ∧ (∀ v, st, jexpr, tds, v0, st0, val0.
     sem(v × st, jexpr , tds, v0 × st0 × val0 ) → φexpr(v × st, jexpr , tds, v0 × st0 × val0))
  ∧ (∀ v, st, jexprs, tds, v0, st0, vals0.
    sem(v × st, jexprs, tds, v0 × st0 × vals0) → φexprs(v × st, jexprs, tds, v0 × st0 × vals0))
"""

  // Same four conjuncts over context variables.
  val smallest_res_context = """
    (∀ v, jcon, jstm, tds, v0, jcon0.
    sem(v × jcon, jstm  , tds, v0 × jcon0) → φstm(v × jcon, jstm , tds, v0 × jcon0))
  ∧ (∀ v, jcon, jstms, tds, v0, jcon0.
    sem(v × jcon, jstms , tds, v0 × jcon0) → φstms(v × jcon, jstms, tds, v0 × jcon0))
  ∧ (∀ v, jcon, jexpr, tds, v0, jcon0, val0.
     sem(v × jcon, jexpr , tds, v0 × jcon0 × val0 ) → φexpr(v × jcon, jexpr , tds, v0 × jcon0 × val0))
  ∧ (∀ v, jcon, jexprs, tds, v0, jcon0, vals0.
    sem(v × jcon, jexprs, tds, v0 × jcon0 × vals0) → φexprs(v × jcon, jexprs, tds, v0 × jcon0 × vals0))
"""

  // Renames sem at each of its four profiles to the ψ predicate of the same kind, over stores.
  val smallest_morph_store = """
    morphism

           sem  :: ( statestore × jexpr      × typedecls × statestorevalue → bool) →  ψexpr;
           sem  :: ( statestore × jexprlist  × typedecls × statestorevaluelist → bool) → ψexprs;
           sem  :: ( statestore × jstatement × typedecls × statestore → bool) → ψstm;
           sem  :: ( statestore × jstmlist   × typedecls × statestore → bool) → ψstms;
end morphism    """

  val smallest_morph_context = """
    morphism

           sem  :: ( statecontext × jexpr      × typedecls × statecontextvalue → bool) →  ψexpr;
           sem  :: ( statecontext × jexprlist  × typedecls × statecontextvaluelist → bool) → ψexprs;
           sem  :: ( statecontext × jstatement × typedecls × statecontext → bool) → ψstm;
           sem  :: ( statecontext × jstmlist   × typedecls × statecontext → bool) → ψstms;
end morphism    """

  // Declares the ψ predicates with the argument sorts of the sem instances they replace, over
  // stores.
  val smallest_prs_store = """
    predicates

           ψexpr  : statestore × jexpr      × typedecls × statestorevalue;
           ψexprs : statestore × jexprlist  × typedecls × statestorevaluelist;
           ψstm   : statestore × jstatement × typedecls × statestore;
           ψstms  : statestore × jstmlist   × typedecls × statestore;
    """

  // Same ψ declarations over contexts.
  val smallest_prs_context = """
    predicates

           ψexpr  : statecontext × jexpr      × typedecls × statecontextvalue;
           ψexprs : statecontext × jexprlist  × typedecls × statecontextvaluelist;
           ψstm   : statecontext × jstatement × typedecls × statecontext;
           ψstms  : statecontext × jstmlist   × typedecls × statecontext;
    """

}
