/****************************************************************************
* assign rules
*
****************************************************************************/


package kiv.rule

import kiv.kivstate.Devinfo
import kiv.expr._
import kiv.expr.exprconstrs.{mkprime, mkap, mkall, mkex, mkalw, mkwnx}
import kiv.expr.exprfuns.{mkeq, mkimp, mkcon, count_leading_asgs}
import kiv.expr.formulafct.mk_conjunction
import kiv.expr.substrepl.replace_exprs
import kiv.expr.variables.get_new_vars_if_needed
import kiv.expr.vars.vars_termlist
import kiv.expr.vlconstrs.mkvl1
import kiv.prog.Assign
import kiv.proof._
import kiv.proof.treeconstrs.{mkfl1, mkseq, mkvtree}
import kiv.printer.prettyprint.lformat
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.instantiation.substitutionfct.subst_exprs

object assignrule {

/**
 * Builds the split from the back: it recurses on the tail first and then conses the head, so both
 * result lists keep input order. cnt is the 1-based position of the head. For [x:=1, y:=?, z:=2]
 * from 1 it gives ((x,z),(1,2),(1,3)) and ((y),(2)). An empty list gives empty lists, and an
 * assignment that is neither kind stops with breakany.
 */
def split_assignlist_h(asgli: List[Assign], cnt: Int)
    : (Tuple3[List[Xov],List[Expr],List[Int]], Tuple2[List[Xov],List[Int]]) =
  if(asgli.isEmpty) {
    val empty_t3: Tuple3[List[Xov],List[Expr],List[Int]] = (Nil, Nil, Nil)
    val empty_t2: Tuple2[List[Xov], List[Int]] = (Nil, Nil)
    (empty_t3, empty_t2) }
  else { val res = split_assignlist_h(asgli.tail, cnt+1)
         val x = asgli.head
         if(x.asgp) (((x.vari::res._1._1,x.term::res._1._2,cnt::res._1._3),res._2))
         else if(x.rasgp) (res._1, (x.vari::res._2._1, cnt::res._2._2))
         else breakany(lformat("Unknown type of assignment in split-assignlist: ~%~A", x)) }

/**
 * Starts the count at 1, so the positions in both result groups are 1-based indices into asgli.
 */
def split_assignlist(asgli: List[Assign])
    : (Tuple3[List[Xov],List[Expr],List[Int]], Tuple2[List[Xov],List[Int]]) =
  split_assignlist_h(asgli, 1)

/**
 * Only box, diamond and strong-diamond formulas whose program satisfies parasg1p qualify. Every
 * test and position lookup below uses this check.
 */
def assign_test_phi (phi: Expr) = ((phi.boxp || phi.diap || phi.sdiap) && phi.prog.parasg1p)

/* assign right */

def assign_r_test [A,B](seq: Seq, goalinfo: A, devinfo: B): Testresult =
  // Succeeds if any succedent formula qualifies, not just the first one.
  if(seq.suc.fmalist1.exists(assign_test_phi)) Oktestres else Notestres

/**
 * Since && binds tighter than ||, there are two accepted cases: an explicit right-hand position
 * whose formula qualifies, or no argument when the first succedent formula qualifies. The second
 * case matches the default position Fmapos(Rightloc, 1) used by the rule.
 */
def assign_r_arg_test [A,B](seq: Seq, goalinfo: A, devinfo: B, args: Rulearg): Testresult =
  if(args.fmaposargp && args.thefmapos.theloc.rightlocp &&
     orl(assign_test_phi(seq.select_fpos(args.thefmapos)), false) ||
     args.emptyargp && !seq.suc.fmalist1.isEmpty && assign_test_phi(seq.suc.fmalist1.head)) Oktestres
  else Notestres

/* returns proof tree and variable renaming (xs -> new_xs) */
def assign_r_arg [A] (seq: Seq, fpos: Fmapos, hoarep: Boolean, congop: Option[Expr], congsort: Option[Type])
      : (Tree, Tuple2[List[Expr],List[Expr]]) = {
  // pos is 1-based, so the formula is read at pos - 1.
  val pos = fpos.thepos
  val suc_fmas = seq.suc.fmalist1
  val rest_suc = remove_element(pos, suc_fmas)
  val forb = seq.variables
  val thefma = suc_fmas(pos - 1)
  val phi = thefma.fma
  val stm = thefma.prog
  val asgli = stm.assignlist1
  // With a congruence sort, ordinary assignments to variables of that sort whose right side is not
  // a variable go to casgs. They are turned into congruence facts instead of being substituted.
  val (casgs,asgs) = /* split array and pure assigns if requested */
    if(congsort.isEmpty) (List[Assign](), asgli)
    else divide ((asg: Assign) => asg.asgp && asg.vari.typ==congsort.get && !asg.term.xovp,
                 asgli)

  val ((xs,taus,regposl),(rxs,rndposl)) = /* split into normal and random assignments */
    split_assignlist(asgs)
  val cxs = casgs.map(_.vari)
  val ctaus = casgs.map(_.term)

  val phi_subst = phi.subst(xs, taus, false, false) /* without sort-test */
  // Substitution is used directly only if it does not increase the number of leading assignments.
  // Otherwise xs are renamed to fresh variables and tied to taus by equations.
  val okp = count_leading_asgs(phi_subst) <= count_leading_asgs(phi) /* tuple substitution ok */
  // The fresh names must avoid every variable of phi and of taus, plus the free variables of the
  // antecedent and of the remaining succedent.
  val forbs = detunion(phi.variables_expr, detunion(vars_termlist(taus), detunion(seq.ant.free, mkfl1(rest_suc).free)))
  val allfutv = if(okp) Nil else phi.futurevars
  val futv = xs.filter(x => allfutv.contains(x)) /* future vars of phi in xs */
  val new_xs = if(okp) xs else get_new_vars_if_needed(xs, forbs)
  val new_cxs = get_new_vars_if_needed(cxs, forbs)
  // Maps each future variable to the fresh name at the same index in new_xs.
  val newfutv = futv.map(fv => new_xs(xs.indexOf(fv)))
  // In Hoare style with okp, congruence variables inside taus are renamed before the substitution.
  // Without okp, Hoare style keeps phi unchanged and renames the context instead.
  val new_phi2 = if(okp) { if(hoarep) phi.subst(xs, replace_exprs(taus, cxs, new_cxs, true), false, false) else phi_subst } else {
    if(hoarep) phi else phi.replace(xs, new_xs, true) }
  val new_phi1 = if(hoarep) new_phi2 else new_phi2.replace(cxs, new_cxs, true)
  // Random assignments become an existential quantifier under a diamond. In any other case they
  // are renamed to names that also avoid new_cxs and new_xs.
  val new_phi0 =
    if(rxs.isEmpty) new_phi1
    else if (thefma.diap) mkex(mkvl1(rxs), new_phi1)
    else { val new_rxs = get_new_vars_if_needed(rxs, detunion(forbs, detunion(new_cxs, new_xs)))
           new_phi1.replace(rxs, new_rxs, true) }
  // For future variables, the goal is weakened by assuming that each old and renamed variable, and
  // its primed form, agree at every later step.
  val new_phi =
    if(futv.isEmpty) new_phi0
    else mkimp(mkwnx(mkalw(mk_conjunction(mapcan2((v: Expr, v0: Expr) => List(mkeq(v,v0),
                                     mkeq(mkprime(v),mkprime(v0))), futv, newfutv)))), new_phi0)
  // Primed equalities for future variables come first, then either x = renamed tau (Hoare style)
  // or new_x = tau.
  val new_eqs = mk_conjunction(
                  (if(futv.isEmpty) Nil 
                   else mapcar2((v: Expr, v0: Expr) => mkeq(mkprime(v),mkprime(v0)), futv, newfutv)) :::
                  (if(hoarep) mapcar2((a: Expr, b: Expr) => mkeq(a,b), xs,
                                      replace_exprs(taus, xs ::: cxs, new_xs ::: new_cxs, true))
                   else mapcar2((a: Expr, b: Expr) => mkeq(a,b), new_xs, taus)))
  // congop.get is only reached per element. cxs is non-empty only when congsort, and therefore
  // congop, is defined.
  val new_congs =
    if(hoarep) mapcar2((x: Expr, e: Expr) => mkap(congop.get, List(x, e)), cxs,
                       replace_exprs(ctaus, xs ::: cxs, new_xs ::: new_cxs, true))
    else mapcar2((x: Expr, e: Expr) => mkap(congop.get, List(x, e)), new_cxs, ctaus)
  // When okp holds, the assignment is already substituted and no equations are added. new_eqs is
  // used only in the non-Hoare branch where okp fails.
  val new_ant0 =
    if(okp)
      if(hoarep) replace_exprs(seq.ant.fmalist1, cxs, new_cxs, true)
      else seq.ant.fmalist1
    else if(hoarep)
      replace_exprs(seq.ant.fmalist1, xs ::: cxs, new_xs ::: new_cxs, true) :::
      mapcar2((a: Expr, b: Expr) => mkeq(a,b), xs,
              replace_exprs(taus, xs ::: cxs, new_xs ::: new_cxs, true))
    else seq.ant.fmalist1 ::: List(new_eqs)
  val new_ant = mkfl1(new_ant0 ::: new_congs)
  val new_suc =
    // Hoare style also renames xs and cxs in the other succedent formulas, so that they match the
    // renamed antecedent.
    if(hoarep) mkfl1(new_phi::subst_exprs(rest_suc, xs ::: cxs, new_xs ::: new_cxs, true, false))
    else mkfl1(new_phi :: rest_suc)
  val pr = mkseq(new_ant, new_suc)
  // The result has one premise, which replaces the conclusion seq.
  val res_tree = mkvtree(seq, List(pr), Text("assign right rule"))
  (res_tree, (xs, new_xs)) }

/**
 * Uses the first succedent formula in Hoare style without congruence. The flag reports whether the
 * list of ordinary assigned variables xs is empty.
 */
def assign_r (seq: Seq) = {
   val tri = assign_r_arg (seq, Fmapos(Rightloc, 1), true, None, None)
   (tri._1, tri._2._1.isEmpty) }  /* true if no vars to be renamed */

def assign_r_rule_arg [A] (seq: Seq, goalinfo: A, testres: Testresult,
                           devinfo: Devinfo, args: Rulearg): Ruleresult = {
  // Without an explicit position, the first succedent formula is used.
  val fpos = if(args.fmaposargp) args.thefmapos else Fmapos(Rightloc, 1)
  val opts = devinfo.devinfosysinfo.sysoptions
  val hoarep = opts.usehoareassignrulep
  val heapp = opts.useheapasgp
  val congop = if(heapp) heapfct.congop_of_spec(devinfo.devinfosysinfo.sysdatas.dataspec) else None
  // The congruence sort is the type of congop's first argument.
  val congsort = if(congop.isEmpty) None else Some(congop.get.typ.typelist.head)

  val (res_tree, ren) = assign_r_arg (seq, fpos, hoarep, congop, congsort)
  // The renaming (xs, new_xs) is returned together with the position in Asgrenrestarg.
  Ruleresult("assign right", res_tree, Refineredtype, args,
             Asgrenrestarg(fpos, ren), testres) }

def assign_r_rule_enter_position(seq: Seq): Fmapos = {
   val pos = kiv.rule.ruleio.get_position(seq.suc.fmalist1, "assign right", assign_test_phi)
             //has to satisfy assign_test_phi
   Fmapos(Rightloc, pos) }

/* kind of generic: */
def assign_r_rule [A] (seq: Seq, goalinfo: A, testres: Testresult, devinfo: Devinfo) : Ruleresult = {
  val fpos = assign_r_rule_enter_position(seq)
  val args = Fmaposarg(fpos)
  assign_r_rule_arg(seq, goalinfo, testres, devinfo, args) }

/* assign left */
def assign_l_rule_arg [A] (seq: Seq, goalinfo: A, testres: Testresult,
                           devinfo: Devinfo, args: Rulearg): Ruleresult = {
  // Mirrors assign right for the antecedent, but there is no Hoare option.
  val fpos =
    if(args.fmaposargp) args.thefmapos
    else Fmapos(Leftloc, 1)

  val opts = devinfo.devinfosysinfo.sysoptions
  val heapp = opts.useheapasgp
  val congop = if(heapp) heapfct.congop_of_spec(devinfo.devinfosysinfo.sysdatas.dataspec) else None
  val congsort = if(congop.isEmpty) None else Some(congop.get.typ.typelist.head)

  val pos = fpos.thepos
  val ant_fmas = seq.ant.fmalist1
  val rest_ant = remove_element(pos, ant_fmas)
  val forb = seq.variables
  val thefma = ant_fmas(pos - 1)
  val phi = thefma.fma
  val stm = thefma.prog
  val asgli = stm.assignlist1
  val (casgs,asgs) /* split array and pure assigns if requested */ =
    if(congsort.isEmpty) (List[Assign](), asgli)
    else divide ((asg: Assign) => asg.asgp && asg.vari.typ==congsort.get && !asg.term.xovp,
                 asgli)

  val ((xs,taus,regposl),(rxs,rndposl)) = /* split into normal and random assignments */
    split_assignlist(asgs)
  val cxs = casgs.map(_.vari)
  val ctaus = casgs.map(_.term)

  val phi1 = phi.subst(xs, taus, false, false)
  // Same test as in assign right: if substitution adds leading assignments, xs are renamed and
  // equated to taus.
  val ok = count_leading_asgs(phi1) <= count_leading_asgs(phi) /* tuple substitution ok */
  val allfutv = if(ok) Nil else phi.futurevars
  val futv = xs.filter(x => allfutv.contains(x)) /* future vars of phi in xs */
  // Fresh names avoid the variables of phi and taus, the free variables of the other antecedent
  // formulas, and the free variables of the whole succedent.
  val forbs = detunion(phi.variables_expr, detunion(vars_termlist(taus), detunion(mkfl1(rest_ant).free, seq.suc.free)))
  val new_xs = if(ok) xs else get_new_vars_if_needed(xs, forbs)
  val new_cxs = get_new_vars_if_needed(cxs, forbs)
  val newfutv = futv.map(x => new_xs(xs.indexOf(x)))
  val new_phi2 = if(ok) phi1 else phi.replace(xs, new_xs, true)
  val new_phi1 = new_phi2.replace(cxs, new_cxs, true)
  // This is the dual of the right rule. A diamond on the left renames random variables, while a
  // box binds them universally.
  val new_phi0 =
    if(rxs.isEmpty) new_phi1
    else if (thefma.diap) { val new_rxs = get_new_vars_if_needed(rxs, detunion(forbs, detunion(new_cxs, new_xs)))
                            new_phi1.replace(rxs, new_rxs, true) }
    else mkall(mkvl1(rxs), new_phi1)
  // On the left, the future-variable agreement is added as a conjunct rather than as a premise.
  val new_phi =
    if(futv.isEmpty) new_phi0
    else mkcon(mkwnx(mkalw(mk_conjunction(mapcan2((v: Expr, v0: Expr) =>List(mkeq(v,v0),
                                     mkeq(mkprime(v),mkprime(v0))), futv, newfutv)))), new_phi0)
  val new_eqs = mk_conjunction(
                  (if(futv.isEmpty) Nil 
                   else mapcar2((v: Expr, v0: Expr) =>mkeq(mkprime(v),mkprime(v0)), futv, newfutv)) :::
                  mapcar2((a: Expr, b: Expr) =>mkeq(a,b), new_xs, taus))
  val new_congs = mapcar2((x: Expr, e: Expr) => mkap(congop.get, List(x, e)), new_cxs, ctaus)
  // The rewritten formula goes first, and the equations for renamed variables are appended after
  // the rest of the antecedent.
  val new_ant0 = if(ok) new_phi::rest_ant else new_phi::rest_ant ::: List(new_eqs)
  val new_ant = mkfl1(new_ant0 ::: new_congs)
  // The succedent is left unchanged.
  val new_suc = seq.suc
  val pr = mkseq(new_ant, new_suc)
  val res_tree = mkvtree(seq, List(pr), Text("assign left rule"))
  Ruleresult("assign left", res_tree, Refineredtype, args,
             Asgrenrestarg(fpos, (xs, new_xs)), testres) }

def assign_l_rule_enter_position(seq: Seq): Fmapos = {
   val pos = kiv.rule.ruleio.get_position(seq.ant.fmalist1, "assign left", assign_test_phi)
             //has to satisfy assign_test_phi
   Fmapos(Leftloc, pos) }

def assign_l_rule [A] (seq: Seq, goalinfo: A, testres: Testresult, devinfo: Devinfo) : Ruleresult = {
  val fpos = assign_l_rule_enter_position(seq)
  val args = Fmaposarg(fpos)
  assign_l_rule_arg(seq, goalinfo, testres, devinfo, args) }

/**
 * Succeeds if any antecedent formula qualifies.
 */
def assign_l_test [A,B] (seq: Seq, goalinfo: A, devinfo: B): Testresult =
  if(seq.ant.fmalist1.exists(assign_test_phi)) Oktestres else Notestres

/**
 * Has the same two cases as assign_r_arg_test, applied to a left position or to the first
 * antecedent formula.
 */
def assign_l_arg_test [A,B] (seq: Seq, goalinfo: A, devinfo: B, args: Rulearg): Testresult =
  if(args.fmaposargp && args.thefmapos.theloc.leftlocp && orl(assign_test_phi(seq.select_fpos(args.thefmapos)), false) 
     || args.emptyargp && !seq.ant.fmalist1.isEmpty 
     && assign_test_phi(seq.ant.fmalist1.head)) Oktestres
  else Notestres

}
