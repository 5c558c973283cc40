/*
 * Implements the sequent-calculus quantifier rules: all left and exists right instantiate a
 * quantifier with terms or a program, exists left and all right drop a quantifier after renaming
 * clashing bound variables, expand left/right apply both sides of a function-typed equation to new
 * variables, and choice left/right replace inner-quantified variables by applications of function
 * variables. Each rule has a test returning Oktestres or Notestres, a variant taking a Rulearg,
 * and a plain variant that picks a position and usually an instantiation before delegating to the
 * argument variant. Formula positions are 1-based, hence the recurring fmas(pos - 1). Every rule
 * builds a single premise with mkvtree and returns a Ruleresult; several rules move the new
 * formula to the front of its side.
 */
package kiv.rule

import kiv.basic.Stoperror
import kiv.expr.{Expr, Type, Vl1, Xov}
import kiv.expr.exprfuns.{mkequiv, mkeq, mkimp, mkcon, mkneg}
import kiv.expr.exprconstrs.{mkall, mkex, mkdia, mkap}
import kiv.expr.formulafct.mk_t_f_conjunction
import kiv.expr.variables.{check_substlist, get_new_vars_for_sorts, get_new_vars_if_needed}
import kiv.heuristic.{Heutype, Heuinteractivetype}
import kiv.instantiation.{Substlist, Substres}
import kiv.instantiation.quantinst.get_used_substs
import kiv.instantiation.substitutionfct.sort_substlist
import kiv.kivstate.{Devinfo, Options}
import kiv.proof.{Goalinfo, Seq, Extraprog, Extraterms, Maingoaltype, Sidegoaltype, Text}
import kiv.proof.treeconstrs.{mkseq, mkvtree}
import kiv.signature.globalsig.{bool_type, bool_true, mkfuntype}
import kiv.simplifier.Datasimpstuff
import kiv.util.basicfuns.{orl, fail, set, print_error_anyfail}
import kiv.util.listfct.{remove_element, order_equal, insert_element}
import kiv.util.primitive.{detunion, detdifference, detintersection, subsetp, find, remove_equal_once, posfail, difference_test, remove_duplicates}
import kiv.printer.prettyprint.lformat
import kiv.rule.ruleio.{get_position, get_all_position, get_expand_position, get_quant_input}

object quants {

  /**
   * Picks equivalence for boolean-typed terms and equality otherwise, so applied function terms
   * with a bool result become a formula of the form a <-> b.
   */
  def mkequi(t1: Expr, t2: Expr): Expr = if(t1.typ eq bool_type) mkequiv(t1, t2) else mkeq(t1, t2)

  // checks for safe free var renaming for quant-substs:
  // the free variables occurring in theta must not become bound by instantiating the quantifier.

// check a quant input against an existing formula (part of rule's test)
  def quant_test_theta(goalinfo : Goalinfo, theta : Quantinput, exfma : Expr) : Boolean =
    // A program instantiation (quantprogp) is refused on side goals.
    if(goalinfo.goaltype == Sidegoaltype && theta.quantprogp) false
    else {
      // When exfma is pallp, the quantified variables are taken from its inner formula.
      val vars = if(exfma.pallp) exfma.fma.vl.varlist1 else exfma.vl.varlist1
      // A program may only assign the quantified variables: the difference between its asgvars and
      // vars must be empty. A term list is checked against vars by check_substlist instead.
      if(if(theta.quantprogp) detdifference(theta.thequantprog.asgvars, vars) == Nil
         else check_substlist(vars, theta.thequanttermlist)) true else false
    }

  /**
   * Returns a test closure for the plain rule variants: Oktestres if some formula on the chosen
   * side satisfies testpred.
   */
  def quant_test(antep : Boolean, testpred : (Expr => Boolean)) : ((Seq, Goalinfo, Devinfo) => Testresult) =
    ((seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) => {
      // In the antecedent, when there is an induction hypothesis, the last formula is left out via
      // init.
      val succ = if(antep) if(goalinfo.indhypp) seq.ant.init else seq.ant else seq.suc
      if(succ.exists(testpred)) Oktestres else Notestres
    })

  // used by ex_r_test_arg and all_l_test_arg
  def quant_test_arg(antep : Boolean, testpred : (Expr => Boolean)) : ((Seq, Goalinfo, Devinfo, Rulearg) => Testresult) =
    ((seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) =>
      if((!arg.exrargp && !arg.fmaposargp) ||
         !orl({val fpos = arg.arg_fmapos
               // Choosing the induction hypothesis position calls fail. orl turns that failure, or
               // any failure inside the block, into false, so the outer test yields Notestres.
               val fmaloc = fpos.theloc
               // the induction hypothesis (last antecedent formula) is excluded
               if(fmaloc == Leftloc && goalinfo.indhypp &&
                  fpos.thepos == seq.ant.length) fail
               // The position must be on the expected side and satisfy testpred. If the argument
               // carries an instantiation (Exrarg), that instantiation must also pass
               // quant_test_theta.
               val phi = seq.select_fpos(fpos)
               (if(antep) fpos.theloc.leftlocp else fpos.theloc.rightlocp) && testpred(phi) &&
               (if(arg.exrargp) quant_test_theta(goalinfo, arg.exrquant, phi) else true)
              }, false)) Notestres
      else Oktestres)

  //   ------------------------------------------------------------
  //   sequent ... |- ... all x phi(x) ... ==> ... phi(t) ... |-

  // ANTECEDENT

  def all_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    // Accepts a universal formula or a pallp formula whose inner formula is universal.
    quant_test(true, phi => phi.allp || (phi.pallp && phi.fma.allp))(seq, goalinfo, devinfo)

  /**
   * Looks for an antecedent equation, possibly negated, whose left term has a function type. Each
   * argument type of that type must be the type of some sequent or specification variable.
   */
  def expand_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val sos = vs.map((x:Xov) => x.typ)
    if(seq.ant.exists(phi => (phi.eqp && phi.term1.typ.funtypep && subsetp(phi.term1.typ.typelist, sos)) ||
          (phi.negp && phi.fma.eqp && phi.fma.term1.typ.funtypep && subsetp(phi.fma.term1.typ.typelist, sos))))
      Oktestres
    else Notestres}

  /**
   * Uses the same formula predicate as all_l_test, but applied to the position given in the
   * argument.
   */
  def all_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    quant_test_arg(true, phi => phi.allp || (phi.pallp && phi.fma.allp))(seq, goalinfo, devinfo, arg)

  def expand_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    // The argument must name a position, and that position must be in the antecedent.
    if(!arg.fmaposargp && !arg.exrargp || !arg.arg_fmapos.theloc.leftlocp) Notestres else {
      val phi = seq.select_fpos(arg.arg_fmapos)
      val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
      // With an Exrarg, the formula must be an unnegated equation and the instantiation must be
      // terms rather than a program. The term types must equal the argument types in order: for f
      // : nat × bool → nat, the terms must have the types nat and bool.
      if((if(arg.exrargp)
            phi.eqp && phi.term1.typ.funtypep && subsetp(phi.term1.typ.typelist, vs.map(_.typ)) && !arg.exrquant.quantprogp &&
            phi.term1.typ.typelist == arg.exrquant.thequanttermlist.map(_.typ)
          else {val phi1 = if(phi.negp) phi.fma else phi
                // Without an instantiation, one negation is stripped before the same function-type
                // check.
                phi1.eqp && phi1.term1.typ.funtypep && subsetp(phi1.term1.typ.typelist, vs.map(_.typ))})) Oktestres else {Notestres}}

  /**
   * The induction hypothesis is excluded by equality. bool_true serves as the comparison value
   * when the goal has none.
   */
  def all_l_rule_enter_position(seq : Seq, goalinfo : Goalinfo) : Fmapos = {
    val ind_hyp = if(goalinfo.indhypp) seq.get_indhyp(goalinfo) else bool_true
    // Accepts plain universal formulas and any pallp formula.
    val pos = get_position(seq.ant, "all left", phi => !(phi == ind_hyp) && (phi.allp || phi.pallp))
    Fmapos(Leftloc, pos)}

  /**
   * vs is expected to be the union of sequent and specification variables computed by the caller.
   */
  def expand_l_rule_enter_position(seq : Seq, goalinfo : Goalinfo, vs : List[Xov]) : Fmapos = {
    val sos = vs.map((x:Xov) => x.typ)
    val pos = get_position(seq.ant, "expand left", phi => (phi.eqp && phi.term1.typ.funtypep && subsetp(phi.term1.typ.typelist, sos)) ||
          (phi.negp && phi.fma.eqp && phi.fma.term1.typ.funtypep && subsetp(phi.fma.term1.typ.typelist, sos)))
    Fmapos(Leftloc, pos) }

  /**
   * Computes the instantiation for the formula at fpos. A function-typed antecedent equation is
   * first turned into a quantified formula by convert_hoeq2quant, and a pallp/pexp wrapper is
   * stripped.
   */
  def quant_rule_enter_theta (seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, fpos : Fmapos) : Quantinput = {
    val phi0 = seq.select_fpos(fpos) ; val pos = fpos.thepos ; val antep = fpos.theloc.leftlocp
    val ho_eqp = antep && phi0.eqp
    val pallexp = if(antep) phi0.pallp else phi0.pexp ;
    val phi = if(ho_eqp) phi0.convert_hoeq2quant(seq,devinfo) else
              if(pallexp) phi0.fma else phi0
    // allvars is empty when the resulting formula is not the quantifier expected on this side.
    val allvars = if(if(antep) phi.allp else phi.exp) phi.vl.varlist1 else Nil
    val sysinfo = devinfo.devinfosysinfo
    // stmok holds only for a main goal whose position lies among the main formulas, outside a
    // specpt system. It is passed on to get_quant_input.
    val stmok = (goalinfo.goaltype == Maingoaltype && pos <= (if(antep) goalinfo.antmainfmano else goalinfo.sucmainfmano) && !sysinfo.is_specpt)
    // Substitutions already recorded by the "quantinst" heuristic, or Nil if none are stored.
    val substinfo = orl(goalinfo.get_goal_heuristic_info("quantinst").thelquantinfo, Nil)
    // A Stoperror during matching leaves no substitutions and no closing flag, and marks the input
    // as aborted.
    val ((substs, closingp), abortedp) = try {
      (if(devinfo.devinfosysinfo.sysoptions.usebasicrulesp)
        // there are no interactive substs in the basic rules
        (Nil, false)
       else
        if(allvars.isEmpty) (Nil, true)
        else
          match_quant_subst_both(seq, pos, phi, allvars, devinfo, substinfo,
                                 if(antep) (_.get_all_left_substitutions(_,_,_,_,_,_))
                                 else (_.get_ex_right_substitutions(_,_,_,_,_,_))),
       false)
    } catch {case Stoperror => ((Nil, false), true)}
    // When the matcher reports closing, or there is nothing to instantiate, the first found
    // substitution is used directly and no further input is asked for.
    if(closingp) new Extquanttermlist(if(allvars==Nil) Nil else substs.head.sutermlist, abortedp, allvars!=Nil, true) else
      get_quant_input(phi, stmok, devinfo, allvars, substs, get_used_substs(phi, substinfo), seq.free,
                      abortedp, devinfo.get_unitinfo.unitinfocursig)
  }
  /**
   * The next three wrappers share quant_rule_enter_theta. expand left reaches it through the
   * equation conversion.
   */
  def ex_r_rule_enter_theta(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Fmapos) : Quantinput = quant_rule_enter_theta(x0, x1, x2, x3)
  def all_l_rule_enter_theta(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Fmapos) : Quantinput = quant_rule_enter_theta(x0, x1, x2, x3)
  def expand_l_rule_enter_theta(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Fmapos) : Quantinput = quant_rule_enter_theta(x0, x1, x2, x3)

  /**
   * Performs all left, exists right and expand left. It instantiates the quantifier at the given
   * position and returns the new sequent, the instantiation as proof extras, and a restart
   * argument.
   */
  def quant_rule_arg(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, arg : Rulearg): Ruleresult = {
    val sysinfo = devinfo.devinfosysinfo
    val fpos = arg.arg_fmapos ; val pos = fpos.thepos ;
    // An Exrarg supplies the instantiation directly; otherwise it is computed as in the
    // interactive rule.
    val theta = if(arg.exrargp) arg.exrquant else quant_rule_enter_theta(seq,goalinfo,devinfo,fpos)
    val antep = fpos.theloc.leftlocp ; val fmas = if(antep) seq.ant else seq.suc ;
    val mainfmano = if(antep) goalinfo.antmainfmano else goalinfo.sucmainfmano
    // ho_eqp additionally requires the left term to be function-typed, unlike the check in
    // quant_rule_enter_theta.
    val phi0 = fmas(pos - 1) ; val ho_eqp = antep && phi0.eqp &&  phi0.term1.typ.funtypep
    val pallexp = if(antep) phi0.pallp else phi0.pexp ;
    val rulestr = if(antep) if(ho_eqp) "expand left" else "all left" else  "exists right" ;
    val phi = if(ho_eqp) phi0.convert_hoeq2quant(seq,devinfo) else phi0 ;
    // phi1 is the body under the quantifier. For a pallp/pexp wrapper around a quantifier it is
    // two levels down; for a wrapper around anything else it is the wrapped formula, and allvars
    // is then Nil.
    val phi1 = if(pallexp && (if(antep) phi.fma.allp else phi.fma.exp)) phi.fma.fma else phi.fma
    val allvars = if(pallexp) (if(if(antep) phi.fma.allp else phi.fma.exp) phi.fma.vl.varlist1 else Nil) else phi.vl.varlist1 ;
    val allvars_len = allvars.length
    // For a program instantiation, the quantified variables stand for themselves, because the
    // program assigns them.
    val qttl = if(theta.quantprogp) allvars else theta.thequanttermlist ;

    // With the discard flag set, the quantified formula is dropped from the sequent.
    val discp = theta.extquanttermlistp && theta.discardp ;
    // The new formula goes to the front if the original was a main formula. It also goes to the
    // front on a main goal when the instantiation is a program or contains a non-term.
    val switch0p = (goalinfo.goaltype == Maingoaltype && pos <= mainfmano)
    val switch1p = (goalinfo.goaltype == Maingoaltype && pos > mainfmano &&
        ((theta.quantprogp == true) || (theta.thequanttermlist exists (f => !f.termp ))) )
    val switchp = switch0p || switch1p ;
    // For a single variable x and term t without a program, the equations x = t and t = x are
    // handed to repl_by_false_all or repl_by_false_ex, and the quantifier is rebuilt around the
    // result. If this fails, for example when allvars is empty and head throws, orl keeps fmas
    // unchanged.
    val rem_fmas =
      if(discp) {
        remove_element(pos, fmas)
      } else if(!ho_eqp && !pallexp && !theta.quantprogp && allvars_len <= 1) {
        orl({val l = List(mkeq(allvars.head, theta.thequanttermlist.head), mkeq(theta.thequanttermlist.head, allvars.head))
             val repl = if(phi.allp) phi1.repl_by_false_all(l) else  phi1.repl_by_false_ex(l)
             set(pos, if(phi.allp) mkall(Vl1(allvars),repl) else mkex(Vl1(allvars), repl), fmas) }, fmas)
      } else fmas ;
    // A program becomes a diamond formula with the body. With no variables the body stays as it
    // is. Otherwise the terms are substituted; unless phi1 is plfmap, the conjunction of the
    // terms' delta formulas becomes a premise in the antecedent or a conjunct in the succedent.
    val new_phi = if(theta.quantprogp) mkdia(theta.thequantprog, phi1) else
                    if(allvars == Nil) phi1 else
                      {val newphi = phi1.subst(allvars, qttl, true, false)
                       if(phi1.plfmap) newphi else
                         {val qttl_delta_cons = mk_t_f_conjunction(qttl.map(x => x.delta))
                          // A conjunction equal to bool_true adds nothing, so newphi is used
                          // unchanged.
                          if(qttl_delta_cons == bool_true) newphi
                          else if(antep) mkimp(qttl_delta_cons, newphi) else mkcon(qttl_delta_cons, newphi)}}
    // The proof extras record the program, or the substituted term list.
    val extras = Proofextras((if(theta.quantprogp) Extraprog(theta.thequantprog) else Extraterms(qttl)) :: Nil)
    // Without switching, the instance is inserted at pos and the original (kept, rewritten or
    // removed above) shifts behind it.
    val new_fmas = if(switchp) new_phi :: rem_fmas else insert_element(pos, new_phi, rem_fmas)
    val new_seq = if(antep) mkseq(new_fmas, seq.suc) else mkseq(seq.ant, new_fmas)
    val new_tree = mkvtree(seq, List(new_seq), Text(rulestr))
    // The Exrarg returned carries the computed instantiation, so replaying the rule does not ask
    // for it again.
    Ruleresult(rulestr, new_tree, Refineredtype, if(arg.exrargp) arg else Exrarg(fpos, theta),
        new Quantrestarg(fpos, theta), extras) }

  def all_l_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult = quant_rule_arg(x0, x1, x2, x3, x4)

  // negated higher-order equation: not (f = g) becomes not (f(y) = g(y)) for new variables y

  def expand_ln_rule_arg (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val ante = seq.ant
    val pos = arg.thefmapos.thepos
    val switchp = goalinfo.goaltype == Maingoaltype && pos <= goalinfo.antmainfmano
    // The formula at pos is a negation; phi is the equation inside it.
    val phi = ante(pos-1).fma
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    // One new variable per argument type of the function type, avoiding the sequent's free
    // variables and vs.
    val newvars = get_new_vars_for_sorts(phi.term1.typ.typelist,phi.term1.typ.typelist map (x => false), seq.free, vs)
    // Example: not (f = g) with f, g : nat → bool becomes not (f(n) <-> g(n)) for a new n.
    val new_phi = mkneg(mkequi(mkap(phi.term1,newvars),mkap(phi.term2,newvars)))
    val newante =
      // Main formulas move to the front; otherwise the instance replaces the original in place.
      if(switchp) new_phi :: remove_element(pos, ante) else  set(pos,new_phi,ante)
    val new_tree = mkvtree(seq,List(mkseq(newante,seq.suc)),Text("expand-l-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("expand left", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres) }

  def expand_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =
      // A negated equation at the position goes to expand_ln_rule_arg. Everything else goes
      // through quant_rule_arg, whose ho_eqp branch converts the equation.
      if(arg.fmaposargp && seq.get_fma_from_fmapos(arg.thefmapos).negp){
        expand_ln_rule_arg(seq,goalinfo,testres,devinfo,arg)
      }
      else {
        quant_rule_arg(seq,goalinfo,testres,devinfo,arg)
      }

  def all_l_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val fpos = all_l_rule_enter_position(seq, goalinfo) ; val theta = all_l_rule_enter_theta(seq, goalinfo, devinfo, fpos)
    all_l_rule_arg(seq, goalinfo, testres, devinfo, new Exrarg(fpos, theta)) }

  def expand_l_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val fpos = expand_l_rule_enter_position(seq, goalinfo, vs)
    // The negation check on the chosen formula decides between the two expand paths. Only the
    // unnegated path needs an instantiation.
    if(seq.ant(fpos.thepos-1).negp) {
      expand_ln_rule_arg(seq,goalinfo,testres,devinfo,new Fmaposarg(fpos))
    }
    else {
      val theta = expand_l_rule_enter_theta(seq, goalinfo, devinfo, fpos)
      expand_l_rule_arg(seq, goalinfo, testres, devinfo, new Exrarg(fpos, theta))
    }
    }

  //   ------------------------------------------------------------
  //   sequent ... exists x phi(x) ... |- ... ==> ... phi(x) ... |-   (x renamed if needed)

  def ex_l_test[A, B](seq : Seq, goalinfo : A, devinfo : B) : Testresult =
    // The type parameters only allow any goal and development info to be passed; they are not
    // inspected.
    if(seq.ant.exists(_.exp)) Oktestres else Notestres

  def ex_l_test_arg[A, B](seq : Seq, goalinfo : A, devinfo : B, arg : Rulearg) : Testresult =
     // orl maps a failing position lookup to Notestres.
     if(arg.fmaposargp &&
        orl({val fpos = arg.thefmapos
             val exfma = seq.select_fpos(fpos)
             fpos.theloc.leftlocp && exfma.exp }, false)) Oktestres
     else Notestres

  /**
   * Drops the existential at pos. Bound variables that occur free both in the body and in the
   * sequent are renamed to new variables first, so they cannot clash with the existing free ones.
   */
  def ex_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val ante = seq.ant ; val pos = arg.thefmapos.thepos
    val switchp = goalinfo.goaltype == Maingoaltype && pos <= goalinfo.antmainfmano
    val phi = ante(pos - 1)
    val fvars = seq.free ; val allvars = seq.variables ;
    val pvars = phi.fma.free ; val vars = phi.vl.varlist1
    // needed holds the bound variables that are free in the body and also free in the sequent.
    // Example: for exists x p(x, y) with x already free in the sequent, needed = [x].
    val needed = detintersection(fvars, detintersection(vars, pvars))
    // New names avoid the sequent's free variables and every variable of the body.
    // get_new_vars_if_needed receives needed and this avoid list.
    val newvars = get_new_vars_if_needed(needed, detunion(fvars,phi.fma.variables))
    val new_phi = phi.fma.replace(needed, newvars, true)
    val newante =
      // A main formula is moved to the front; otherwise the body replaces the formula in place.
      if(switchp) new_phi :: remove_element(pos, ante) else  set(pos,new_phi,ante)
    val new_tree = mkvtree(seq,List(mkseq(newante,seq.suc)),Text("ex-l-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("exists left", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres) }

  def ex_l_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val pos = get_position(seq.ant, "exists left", (_.exp))
    ex_l_rule_arg(seq, goalinfo, testres, devinfo, new Fmaposarg(Fmapos(Leftloc, pos))) }

  // SUCCEDENT

  //   ------------------------------------------------------------
  //   sequent ... |- ... phi(t) ... ==> ... exists y phi(y) ... |-

  def ex_r_test(x0 : Seq, x1 : Goalinfo, x2 : Devinfo) : Testresult = quant_test(false, phi => phi.exp)(x0, x1, x2)
  /**
   * As ex_r_test, but for the position given in the argument, with any Exrarg instantiation
   * checked by quant_test_theta.
   */
  def ex_r_test_arg(x0 : Seq, x1 : Goalinfo, x2 : Devinfo, x3 : Rulearg) : Testresult = quant_test_arg(false, phi => phi.exp)(x0, x1, x2, x3)
  /**
   * Selects an existential succedent formula, with "exists right" as the rule label for
   * get_position.
   */
  def ex_r_rule_enter_position(seq : Seq) : Fmapos = {val pos = get_position(seq.suc, "exists right", (_.exp)); Fmapos(Rightloc, pos) }

  /**
   * Runs the supplied substitution finder on the single pair (pos, phi). Each substitution of the
   * first result entry is ordered by allvars with sort_substlist, and duplicates are removed. The
   * finder's closing flag is returned unchanged.
   */
  def match_quant_subst_both(seq: Seq, pos: Int, phi: Expr, allvars: List[Xov], devinfo : Devinfo, substinfo : List[(Expr, List[List[Expr]])],
                               get_substitutions : ((Seq, List[(Int,Expr)], Datasimpstuff, Options, (List[Expr], List[(Expr, Boolean)]), List[(Expr,List[List[Expr]])], Heutype) =>
                                (List[((Int,Expr), List[Substres])], Boolean))) : (List[Substlist], Boolean) = {
    val sysinfo = devinfo.devinfosysinfo
    val syoptions = sysinfo.sysoptions
    val sysdatas = sysinfo.sysdatas
    val speclemmabases = sysdatas.speclemmabases
    val simpstuff = sysdatas.datasimp
    val kb = devinfo.devinfobase
    val easyrules = simpstuff.deasyrules
    // Heuinteractivetype is passed, and easyrules comes from the simplifier data of the system
    // info.
    val nextsubsts = get_substitutions(seq, List((pos,phi)), simpstuff, syoptions, easyrules, substinfo, Heuinteractivetype)
    val (oneresultslist , closing) = nextsubsts
    val result = if(oneresultslist.isEmpty) Nil else
       // An empty result list yields no substitutions; only the head entry is used because exactly
       // one formula was submitted.
       remove_duplicates(oneresultslist.head._2.map((res : Substres) => sort_substlist(res.substreslist, allvars)))
    (result, closing)
  }

  /**
   * Fixes the finder to get_ex_right_substitutions.
   */
  def match_quant_subst_right_both(seq: Seq, pos: Int, phi: Expr, allvars: List[Xov], devinfo : Devinfo, substinfo : List[(Expr, List[List[Expr]])]) : (List[Substlist], Boolean) =
   match_quant_subst_both(seq, pos, phi, allvars, devinfo, substinfo, (_.get_ex_right_substitutions(_,_,_,_,_,_)))

  def ex_r_rule_arg(x0 : Seq, x1 : Goalinfo, x2 : Testresult, x3 : Devinfo, x4 : Rulearg) : Ruleresult = quant_rule_arg(x0, x1, x2, x3, x4)

  /**
   * Same sequence as all_l_rule: position, then instantiation, then the argument variant.
   */
  def ex_r_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {
    val fpos = ex_r_rule_enter_position(seq) ; val theta = ex_r_rule_enter_theta(seq, goalinfo, devinfo, fpos)
    ex_r_rule_arg(seq, goalinfo, testres, devinfo, new Exrarg(fpos, theta)) }

  /**
   * Unlike expand_l_test, negated equations are not accepted in the succedent.
   */
  def expand_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val sos = vs.map((x:Xov) => x.typ)
    if(seq.suc.exists(phi => phi.eqp && phi.term1.typ.funtypep && subsetp(phi.term1.typ.typelist, sos))) Oktestres else Notestres }

  /**
   * Offered only on main and side goals.
   */
  def all_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    if(goalinfo.goaltype == Maingoaltype || goalinfo.goaltype == Sidegoaltype) {
       if(seq.suc.exists(x => x.allp)) Oktestres else Notestres} else {
        Notestres
      }
  }

  /**
   * The argument must name a succedent universal formula on a main or side goal; a failing lookup
   * gives Notestres.
   */
  def all_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if(arg.fmaposargp && (goalinfo.goaltype == Maingoaltype || goalinfo.goaltype == Sidegoaltype)) {
      if(orl({ val fpos = arg.thefmapos ; val allfma = seq.select_fpos(fpos)
                    fpos.theloc.rightlocp && allfma.allp },  false)) Oktestres else Notestres} else Notestres

  /**
   * The named succedent formula must be an equation whose function-typed left side has argument
   * types found among the sequent and specification variables.
   */
  def expand_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if(arg.fmaposargp && arg.thefmapos.theloc.rightlocp) {
      val phi = seq.select_fpos(arg.thefmapos)
      val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
      if(phi.eqp && phi.term1.typ.funtypep && subsetp(phi.term1.typ.typelist, vs.map(_.typ))) Oktestres else Notestres}
    else Notestres

  /**
   * Mirror of ex_l_rule_arg for a universal succedent formula. Clashing bound variables are
   * renamed, and the body always goes to the front of the succedent, whatever the goal type.
   */
  def all_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val pos = arg.thefmapos.thepos ; val fmas = seq.suc ; val phi = fmas(pos - 1)
    val fvars = seq.free ; val allvars = seq.variables ;
    val pvars = phi.fma.free ; val vars = phi.vl.varlist1
    val needed = detintersection(fvars, detintersection(vars, pvars))
    val newvars = get_new_vars_if_needed(needed, detunion(fvars,phi.fma.variables))
    val new_phi = phi.fma.replace(needed, newvars, true);
    val new_suc = new_phi :: remove_element(pos, fmas)
    val new_tree = mkvtree(seq, List(mkseq(seq.ant, new_suc)), Text("all-r-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("all right", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres)
  }

  /**
   * get_all_position picks the succedent position; it is given bool_true and false.
   */
  def all_r_rule(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo) : Ruleresult = {
    val succe = seq.suc ; val pos = get_all_position(succe, bool_true, false)
    all_r_rule_arg(seq, goalinfo, testres, devinfo, new Fmaposarg(Fmapos(Rightloc, pos)))
  }

  /**
   * f = g in the succedent becomes f(y) = g(y), or f(y) <-> g(y) for a bool result, for new
   * variables y, placed at the front.
   */
  def expand_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val pos = arg.thefmapos.thepos ; val fmas = seq.suc ; val phi = fmas(pos - 1)
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val newvars = get_new_vars_for_sorts(phi.term1.typ.typelist, phi.term1.typ.typelist map (x => false),
                    seq.free, vs)
    val new_phi = mkequi(mkap(phi.term1,newvars),mkap(phi.term2,newvars))
    val new_suc = new_phi :: remove_element(pos, fmas)
    val new_tree = mkvtree(seq, List(mkseq(seq.ant, new_suc)), Text("expand-r-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("expand right", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres)
  }

  /**
   * The sorts available for new variables come from the sequent and specification variables, as in
   * expand_r_test.
   */
  def expand_r_rule(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo) : Ruleresult = {
    val succe = seq.suc
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val sos = vs.map((x:Xov) => x.typ)
    val pos = get_expand_position(succe, sos, false) ;
    expand_r_rule_arg(seq, goalinfo, testres, devinfo, new Fmaposarg(Fmapos(Rightloc, pos))) }

  // ------------------------------ Higher-Order Stuff. ---------------------------------

  def funtype_equal(funty : Type, ty : Type) : Boolean = ty.funtypep && funty.typ == ty.typ && order_equal(funty.typelist, ty.typelist)

  // sort vs according to types in tys. Fails if no var of a type is left, or vs is non-empty at the end
  def sort_vars_to_types0(vs : List[Xov], tys : List[Type]) : List[Xov] = {
    // An empty type list succeeds only if every variable has been used up.
    if(tys.isEmpty)
      if(!vs.isEmpty) fail
      else Nil
    else {
      val ty = tys.head;
      // The first variable of the type is taken, and remove_equal_once removes only that
      // occurrence, so repeated types consume distinct variables. Example: [n:nat, b:bool] sorted
      // to [bool, nat] gives [b, n].
      val v = find((v:Xov) => v.typ == ty, vs)
      v :: sort_vars_to_types0(remove_equal_once(v, vs), tys.tail)
    }
  }

  /**
   * Wraps the sorting so that a mismatch prints the error message via print_error_anyfail.
   */
  def sort_vars_to_types(vs : List[Xov], tys : List[Type]) : List[Xov] =  // prints an error and fails when vars don't match exactly
    orl(sort_vars_to_types0(vs, tys),
        print_error_anyfail(lformat("Error: Cannot sort vars ~A to types ~A", vs, tys)))

  // check whether phi is of the form "all x exists y psi(x, y)" (or "all x (chi -> exists y psi(x, y))"),
  // where for every y there is a var in funvs with the function type from the types of x to the type of y.
  def is_choice_fma_left[A](phi : Expr, funvs : List[Xov], seqvars : A) : Boolean = {
    // In the implication form, the existential variables must not be free in the premise.
    // Otherwise moving them into a function application would change the premise's meaning.
    if(phi.allp && (phi.fma.exp ||
                     (phi.fma.impp && phi.fma.fma2.exp && detintersection(phi.fma.fma1.free, phi.fma.fma2.vl.varlist1) == Nil))) { // bound exvars are not free in the premise
        val (allvs, allbdy) = (phi.vl.varlist1, phi.fma)
        val (bdy, exvs) = if(allbdy.exp) (allbdy.fma, allbdy.vl.varlist1) else (mkimp(allbdy.fma1, allbdy.fma2.fma), allbdy.fma2.vl.varlist1)
        // Every existential variable y needs the function type from the universal variables' types
        // to y's type. Example: all x:nat exists y:bool psi needs nat → bool.
        val funtys = exvs.map((exv : Xov) => {val argtys = allvs.map(_.typ); mkfuntype(argtys, exv.typ) })
        // The test passes when difference_test, compared with funtype_equal, leaves none of the
        // needed function types unmatched by the types of funvs.
        difference_test(funtys, funvs.map(_.typ), funtype_equal(_,_)) == Nil
    }
    else false
  }

  /**
   * The candidate function variables are the sequent and specification variables.
   */
  def choice_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    val seqvars = seq.variables
    val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    if(seq.ant.exists(is_choice_fma_left(_, vs, seqvars))) Oktestres else Notestres
  }

  /**
   * The position must be in the antecedent and hold a choice formula; failures become Notestres
   * through orl.
   */
  def choice_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
     if(arg.fmaposargp &&
        orl({val fpos = arg.thefmapos
             val exfma = seq.select_fpos(fpos)
             val seqvars = seq.variables
             val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
             fpos.theloc.leftlocp && is_choice_fma_left(exfma, vs, seqvars) }, false)) Oktestres
     else Notestres

  /**
   * Turns all x exists y psi(x, y) into all x psi(x, f(x)), where f is a variable of the matching
   * function type. Clashing universal variables are renamed first.
   */
  def choice_l_rule_arg(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val ante = seq.ant ; val pos = arg.thefmapos.thepos
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val allvars = seq.variables ; val freevs = seq.free
    val phi = ante(pos - 1)
    val allvs0 = phi.vl.varlist1 ; val pvars = phi.fma.free
    val needed = detintersection(freevs, detintersection(allvs0, pvars))
    val newvars = get_new_vars_if_needed(needed, detunion(freevs, phi.fma.variables))
    // Each universal variable is replaced by its new name when it is in needed. posfail gives its
    // 1-based index there; otherwise orl keeps the original variable.
    val allvs = allvs0.map((allv : Xov) => orl(newvars(posfail(allv, needed) - 1), allv))
    val allbdy = phi.fma.replace(needed, newvars, true)
    // For the implication form the existential is removed from the conclusion only, giving chi ->
    // psi.
    val (bdy, exvs) = if(allbdy.exp) (allbdy.fma, allbdy.vl.varlist1) else (mkimp(allbdy.fma1, allbdy.fma2.fma), allbdy.fma2.vl.varlist1)
    val argtys = allvs.map(_.typ)
    val funtys = exvs.map((exv : Xov) => mkfuntype(argtys, exv.typ))
    // One function variable per existential variable, found among vs by funtype_equal. find is
    // expected to succeed because the test checked that such types exist.
    val funvs0 = funtys.map((fty : Type) => find((v : Xov) => funtype_equal(fty, v.typ), vs))
    // Function variables that clash with the sequent's free variables or the body's variables are
    // replaced by new ones.
    val funvs = get_new_vars_if_needed(funvs0, detunion(freevs, bdy.variables))
    // The arguments are arranged by sort_vars_to_types to follow the function variable's own
    // argument types.
    val apps = funvs.map((funv : Xov) => mkap(funv, sort_vars_to_types(allvs, funv.typ.typelist)))
    val new_phi = mkall(Vl1(allvs), bdy.subst(exvs, apps, true, false))
    // The result always replaces the original in place; unlike exists left, nothing is moved to
    // the front.
    val newante = set(pos,new_phi,ante)
    val new_tree = mkvtree(seq,List(mkseq(newante,seq.suc)),Text("choice-l-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("choice left", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres)
  }

  /**
   * Uses the same choice-formula test as choice_l_test to pick the antecedent position.
   */
  def choice_l_rule(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo) : Ruleresult = {
    val seqvars = seq.variables
    val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val pos = get_position(seq.ant, "choice left", is_choice_fma_left(_, vs, seqvars))
    choice_l_rule_arg(seq, goalinfo, testres, devinfo, new Fmaposarg(Fmapos(Leftloc, pos)))
  }

  // check whether phi is of the form "exists x all y psi(x, y)", where for every y there is
  // a var in funvs with the function type from the types of x to the type of y.
  def is_choice_fma_right(phi : Expr, funvs : List[Xov]) : Boolean = {
    // The dual pattern for the succedent: exists x all y psi(x, y), with a function variable from
    // x's types to each y's type.
    if(phi.exp && phi.fma.allp) {
      val (exvs, exbdy) = (phi.vl.varlist1, phi.fma)
      val (bdy, allvs) = (exbdy.fma, exbdy.vl.varlist1)
      val funtys = allvs.map((allv : Xov) => {val argtys = exvs.map(_.typ); mkfuntype(argtys, allv.typ) })
      difference_test(funtys, funvs.map(_.typ), funtype_equal(_,_)) == Nil
    }
    else false
  }

  /**
   * The candidate function variables are the sequent and specification variables, as for choice
   * left.
   */
  def choice_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    val seqvars = seq.variables
    val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    if(seq.suc.exists(is_choice_fma_right(_, vs))) Oktestres else Notestres
  }

  /**
   * The position must be in the succedent and satisfy is_choice_fma_right; lookup failures give
   * Notestres.
   */
  def choice_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
     if(arg.fmaposargp &&
        orl({val fpos = arg.thefmapos
             val allfma = seq.select_fpos(fpos)
             val seqvars = seq.variables
             val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
             fpos.theloc.rightlocp && is_choice_fma_right(allfma, vs) }, false)) Oktestres
     else Notestres

  /**
   * Turns exists x all y psi(x, y) into exists x psi(x, f(x)). The existential variables are
   * renamed where they clash with the sequent's free variables.
   */
  def choice_r_rule_arg(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val succe = seq.suc ; val pos = arg.thefmapos.thepos
    val vs = detunion(seq.variables,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val allvars = seq.variables ; val freevs = seq.free
    val phi = succe(pos - 1)
    val exvs0 = phi.vl.varlist1 ; val pvars = phi.fma.free
    val needed = detintersection(freevs, detintersection(exvs0, pvars))
    val newvars = get_new_vars_if_needed(needed, detunion(freevs, phi.fma.variables))
    // Renamed existential variables are looked up through their index in needed; the others stay
    // as they are.
    val exvs = exvs0.map((exv : Xov) => orl(newvars(posfail(exv, needed) - 1), exv))
    val exbdy = phi.fma.replace(needed, newvars, true)
    val (bdy, allvs) = (exbdy.fma, exbdy.vl.varlist1)
    val argtys = exvs.map(_.typ)
    val funtys = allvs.map((allv : Xov) => mkfuntype(argtys, allv.typ))
    // Each universal variable gets a function variable of type from the existential variables'
    // types to its own type, taken from vs and renamed if it clashes.
    val funvs0 = funtys.map((fty : Type) => find((v : Xov) => funtype_equal(fty, v.typ), vs))
    val funvs = get_new_vars_if_needed(funvs0, detunion(freevs, bdy.variables))
    val apps = funvs.map((funv : Xov) => mkap(funv, sort_vars_to_types(exvs, funv.typ.typelist)))
    val new_phi = mkex(Vl1(exvs), bdy.subst(allvs, apps, true, false))
    // The new formula replaces the original in place in the succedent.
    val newsucce = set(pos,new_phi,succe)
    val new_tree = mkvtree(seq,List(mkseq(seq.ant,newsucce)),Text("choice-r-rule"))
    val sysinfo = devinfo.devinfosysinfo
    Ruleresult("choice right", new_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres)
  }

  /**
   * Picks the first succedent choice formula and delegates with a Fmaposarg.
   */
  def choice_r_rule(seq : Seq, goalinfo : Goalinfo, testres: Testresult, devinfo : Devinfo) : Ruleresult = {
    val seqvars = seq.variables
    val vs = detunion(seqvars,devinfo.devinfosysinfo.sysdatas.dataspec.specvars)
    val pos = get_position(seq.suc, "choice right", is_choice_fma_right(_, vs))
    choice_r_rule_arg(seq, goalinfo, testres, devinfo, new Fmaposarg(Fmapos(Rightloc, pos)))
  }

}
