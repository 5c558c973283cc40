/*
 * Builds the dynamic-logic rules of the calculus from pattern formulas parsed from the strings
 * below. There are lemma strategies for box, strong diamond and diamond, and rewrite rules for
 * composition, splitting, assignments, conditionals and skip. Each rule exists twice: as a Tlrule
 * or Strategy that returns named options with deferred results, and as a plain state-to-state
 * function that applies at once. Both forms wrap the same `...0` primitive, so a pattern change
 * reaches both. The lists at the end group the rules and their function forms by hash value for
 * use by the rest of the prover.
 */
package kiv.tl

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov, formulafct, variables}
import kiv.prog.{Assign, Prog}
import kiv.util.{Hashval, basicfuns, primitive}
import kiv.expr.exprfuns

import kiv.mvmatch.PatPair
import kiv.parser.Parse
import kiv.printer.prettyprint
import kiv.signature.globalsig
//DL calculus

object dl {

  /**
   * Lemma shape: if Phi1 implies Phi2 under a trivial environment, then under $Env a box of
   * program alpha over Phi1 implies the same box over Phi2.
   */
  private val dl_box_lem_pattern = Parse.parse_patexpr(""" \A \G ((true -> $Phi1) -> (true -> $Phi2))
              -> (($Env -> [ $alpha ] $Phi1) -> ($Env -> [ $alpha ] $Phi2))""")

  val dl_box_lem0 = strategyfct.primsublem("dl box lem", dl_box_lem_pattern)

  /**
   * The strategy wraps an inner rule: it moves the state down with prims_downfun, runs the rule
   * there, and lifts each result back up with prims_upfun using the same original state and match
   * result mt.
   */
  val dl_box_lem : Strategy[Tlseq,Tlseq] =
    new Strategy(Hashval.hashval_box, (rule : Tlrule[Tlseq,Tlseq]) =>
      genrule.r_make("", (state : Tlstate[Tlseq]) => {
        val (downstate, mt) = dl_box_lem0.prims_downfun(state)
        val opts = rule.r_func(downstate)
        // If the inner rule offers no option on the lowered state, the whole strategy fails rather
        // than returning an empty list.
        if(opts.isEmpty) throw basicfuns.fail
        else opts.map((opt) => (opt._1, () => {
           val rulestate = opt._2()
           dl_box_lem0.prims_upfun(state, mt, rulestate)}
        ))
      }, Hashval.hashval_box)
    )

  /**
   * Eager form of dl_box_lem: down, apply ruf, then up, all in one call with the original state
   * passed to the lift.
   */
  def dl_box_lem_fun(ruf : Tlstate[Tlseq] => Tlstate[Tlseq]) : Tlstate[Tlseq] => Tlstate[Tlseq] =
    (state : Tlstate[Tlseq]) => {
      val (downstate, mt) = dl_box_lem0.prims_downfun(state)
      val rulestate = ruf(downstate)
      dl_box_lem0.prims_upfun(state, mt, rulestate)
    }

  /**
   * Same lemma as the box one, with the strong diamond modality around alpha; the strategy and
   * function below follow the same down/apply/up steps.
   */
  private val dl_sdia_lem_pattern = Parse.parse_patexpr(""" \A \G ((true -> $Phi1) -> (true -> $Phi2))
              -> (($Env -> \<| $alpha \|> $Phi1) -> ($Env -> \<| $alpha \|> $Phi2))""")

  val dl_sdia_lem0 = strategyfct.primsublem("dl sdia lem", dl_sdia_lem_pattern)

  val dl_sdia_lem : Strategy[Tlseq,Tlseq] =
    new Strategy(Hashval.hashval_sdia, (rule : Tlrule[Tlseq,Tlseq]) =>
      genrule.r_make("", (state : Tlstate[Tlseq]) => {
        val (downstate, mt) = dl_sdia_lem0.prims_downfun(state)
        val opts = rule.r_func(downstate)
        if(opts.isEmpty) throw basicfuns.fail
        else opts.map((opt) => (opt._1, () => {
           val rulestate = opt._2()
           dl_sdia_lem0.prims_upfun(state, mt, rulestate)}
        ))
      }, Hashval.hashval_sdia)
    )

  def dl_sdia_lem_fun(ruf : Tlstate[Tlseq] => Tlstate[Tlseq]) : Tlstate[Tlseq] => Tlstate[Tlseq] =
    (state : Tlstate[Tlseq]) => {
      val (downstate, mt) = dl_sdia_lem0.prims_downfun(state)
      val rulestate = ruf(downstate)
      dl_sdia_lem0.prims_upfun(state, mt, rulestate)
    }

  /**
   * Same lemma for the plain diamond; only this diamond variant is placed in the lemma lists at
   * the end.
   */
  private val dl_dia_lem_pattern = Parse.parse_patexpr("""   \A \G ((true -> $Phi1) -> (true -> $Phi2))
              -> (($Env -> \< $alpha \> $Phi1) -> ($Env -> \< $alpha \> $Phi2))""")

  val dl_dia_lem0 = strategyfct.primsublem("dl dia lem", dl_dia_lem_pattern)

  val dl_dia_lem : Strategy[Tlseq,Tlseq] =
    new Strategy(Hashval.hashval_dia, (rule : Tlrule[Tlseq,Tlseq]) =>
      genrule.r_make("", (state : Tlstate[Tlseq]) => {
        val (downstate, mt) = dl_dia_lem0.prims_downfun(state)
        val opts = rule.r_func(downstate)
        if(opts.isEmpty) throw basicfuns.fail
        else opts.map((opt) => (opt._1, () => {
           val rulestate = opt._2()
           dl_dia_lem0.prims_upfun(state, mt, rulestate)}
        ))
      }, Hashval.hashval_dia)
    )

  def dl_dia_lem_fun(ruf : Tlstate[Tlseq] => Tlstate[Tlseq]) : Tlstate[Tlseq] => Tlstate[Tlseq] =
    (state : Tlstate[Tlseq]) => {
      val (downstate, mt) = dl_dia_lem0.prims_downfun(state)
      val rulestate = ruf(downstate)
      dl_dia_lem0.prims_upfun(state, mt, rulestate)
    }

  /**
   * Applies the diamond lemma strategy below path prefix List(1) rather than at the top of the
   * sequent.
   */
  val dl_dia_ctxtlem = strategyfct.s_path_prefix(List(1),dl_dia_lem)

  val dl_dia_ctxtprimlem = strategyfct.prims_path_prefix(List(1), dl_dia_lem0)

  /**
   * pstrat is built once per call of this method, so the returned function reuses it for every
   * state; it is built the same way as dl_dia_ctxtprimlem.
   */
  def dl_dia_ctxtlem_fun(ruf : Tlstate[Tlseq] => Tlstate[Tlseq]) : Tlstate[Tlseq] => Tlstate[Tlseq] = {
    val pstrat = strategyfct.prims_path_prefix(List(1), dl_dia_lem0)

    (state : Tlstate[Tlseq]) => {
      val (downstate, mt) = pstrat.prims_downfun(state)
      val rulestate = ruf(downstate)
      pstrat.prims_upfun(state, mt, rulestate)
    }
  }

  /**
   * Composition: a diamond over alpha; beta becomes a diamond over alpha nested around a diamond
   * over beta.
   */
  private val dl_dia_comp_pattern = Parse.parse_patexpr("\\< $alpha; $beta \\> $phi <-> \\< $alpha \\> \\< $beta \\> $phi")

  val dl_dia_comp0 = operatorfct.primr_mlem("dl dia comp", dl_dia_comp_pattern)

  /**
   * Rule shape used throughout: the test function runs at once and may throw a failure; only its
   * result is kept, and the apply step is deferred into the single option's thunk.
   */
  val dl_dia_comp = new Tlrule(dl_dia_comp0.primr_hash, dl_dia_comp0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_comp0.primr_testfunc(state)
            List((dl_dia_comp0.primr_name, () => dl_dia_comp0.primr_appfunc(state, rulearg)))
          })

  /**
   * Eager twin of dl_dia_comp: test then apply in one call, so a failed test propagates directly
   * to the caller.
   */
  def dl_dia_comp_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_comp0.primr_testfunc(state)
    val rulestate = dl_dia_comp0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * Builds the split result from program alpha and postcondition phi, for example when alpha
   * assigns x and phi mentions x: x0 is chosen fresh, psi is x = x0, and chi is phi with x
   * replaced by x0.
   */
  def dl_split_app[A](fut : List[Xov], alpha : Prog, phi : Expr, state : Tlstate[A])
  : Tlstate[((List[Xov], Expr), Expr)]= {
    val devinfo = state.st_devinfo
    val asgvs = alpha.asgvars
    // Only non-flexible assigned variables are allowed; any flexible one aborts with a Typeerror
    // listing the offending variables.
    if(asgvs.exists(_.flexiblep))
      throw new Typeerror(List(prettyprint.xformat("DL program ~A contains assignments to flexible variables ~A in dl_split_app",
                                                   alpha, asgvs.filter(_.flexiblep))))
    // Fresh static variables must avoid both the assigned variables and every variable of phi, or
    // chi could capture an existing name.
    val forbs = asgvs ::: phi.variables
    val newstats = variables.get_new_static_vars_if_needed(asgvs, forbs,  devinfo)
    // map2 pairs the lists by position, so each equation links an assigned variable with its own
    // fresh variable.
    val psi = formulafct.mk_conjunction(primitive.map2(exprfuns.mkeq, asgvs, newstats))
    val chi = phi.replace(asgvs, newstats, true)
    state.setSt_obj(((newstats, psi), chi))
  }

  /**
   * Test step for all three split rules: it reads (alpha, phi) from the state and returns a thunk,
   * so the fresh-variable work runs only when the rule is applied.
   */
  def dl_split_tst(state : Tlstate[(Prog,Expr)]) : () =>  Tlstate[((List[Xov], Expr), Expr)] = {
    val (alpha, phi) = state.st_obj
    val fut = phi.futurevars
    // The split fails at test time when phi has no future variables.
    if(fut.isEmpty) throw basicfuns.fail
    () => dl_split_app(fut, alpha, phi, state)
  }

  /**
   * Diamond split: the postcondition is replaced by psi under the program, with the fresh
   * variables vl1 bound existentially and chi stated after it.
   */
  private val dl_dia_split_pattern = Parse.parse_patexpr("\\< $alpha \\> $phi <-> ex $vl1. \\< $alpha \\> $psi and $chi")

  /**
   * The parameter maps matched (alpha, phi) to ((vl1, psi), chi) through dl_split_tst, which also
   * needs the state for its variable choice.
   */
  val dl_dia_split0 = operatorfct.primr_pmlem("dl dia split",
    dl_dia_split_pattern,
    param.mksparam_state(PatPair.toPatPair(globalsig.alphamv, globalsig.phimv),
                         PatPair.toPatPair(new PatPair(globalsig.vl1mv, globalsig.psimv), globalsig.chimv),
                         dl_split_tst _))

  val dl_dia_split = new Tlrule(dl_dia_split0.primr_hash, dl_dia_split0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_split0.primr_testfunc(state)
            List((dl_dia_split0.primr_name, () => dl_dia_split0.primr_appfunc(state, rulearg)))
          })

  def dl_dia_split_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_split0.primr_testfunc(state)
    val rulestate = dl_dia_split0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * Box split: same parameters as the diamond split, with universal binding and an implication to
   * chi.
   */
  private val dl_box_split_pattern = Parse.parse_patexpr("""[ $alpha ] $phi <-> all $vl1. [ $alpha ] $psi -> $chi""")

  val dl_box_split0 = operatorfct.primr_pmlem("dl box asg",
    dl_box_split_pattern,
    param.mksparam_state(PatPair.toPatPair(globalsig.alphamv, globalsig.phimv),
                         PatPair.toPatPair(new PatPair(globalsig.vl1mv, globalsig.psimv), globalsig.chimv),
                         dl_split_tst _))

  val dl_box_split = new Tlrule(dl_box_split0.primr_hash, dl_box_split0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_box_split0.primr_testfunc(state)
            List((dl_box_split0.primr_name, () => dl_box_split0.primr_appfunc(state, rulearg)))
          })

  def dl_box_split_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_box_split0.primr_testfunc(state)
    val rulestate = dl_box_split0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * Strong diamond split: keeps a strong diamond over true for alpha and adds a universally bound
   * diamond over psi implying chi.
   */
  private val dl_sdia_split_pattern = Parse.parse_patexpr("\\<| $alpha \\|> $phi <-> \\<| $alpha \\|> true and all $vl1. \\< $alpha \\> $psi -> $chi")

  val dl_sdia_split0 = operatorfct.primr_pmlem("dl sdia asg",
    dl_sdia_split_pattern,
    param.mksparam_state(PatPair.toPatPair(globalsig.alphamv, globalsig.phimv),
                         PatPair.toPatPair(new PatPair(globalsig.vl1mv, globalsig.psimv), globalsig.chimv),
                         dl_split_tst _))
  
  val dl_sdia_split = new Tlrule(dl_sdia_split0.primr_hash, dl_sdia_split0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_sdia_split0.primr_testfunc(state)
            List((dl_sdia_split0.primr_name, () => dl_sdia_split0.primr_appfunc(state, rulearg)))
          })

  def dl_sdia_split_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_sdia_split0.primr_testfunc(state)
    val rulestate = dl_sdia_split0.primr_appfunc(state, rulearg)
    rulestate
  }


  ///* dl substitute rules */
  def dl_dia_asg_app(asgs : List[Assign], phi : Expr) : Expr = {
    // Replaces each assigned variable in phi by the term assigned to it; the lists are built from
    // the same assignments, so they stay aligned.
    val phi0 = phi.subst(asgs.map(_.vari), asgs.map(_.term), false, false)
    phi0
  }

  /**
   * Accepts operators, variables, primed and double-primed variables, numeric and string literals,
   * and quantifiers, lambdas and applications whose parts are themselves accepted; every other
   * expression form yields false.
   */
  def primeddlfmap(obj : Expr) : Boolean = obj match {
                case o if o.opp || o.xovp || o.primep || o.dprimep => true
                // An application is accepted only when every argument expression is accepted,
                // checked recursively.
                case o if o.app && o.apexprs.forall(primeddlfmap) => true
                case o if (o.allp || o.exp) && primeddlfmap(o.fma) => true
                case o if o.lambdap && primeddlfmap(o.lambdaexpr) => true
                case o if o.numexprp || o.numintp || o.numstringp => true
                case _ => false}

  /**
   * Test for dl dia asg: the substitution is offered only when phi passes primeddlfmap and no
   * assignment is an rasgp one; otherwise it fails.
   */
  def dl_dia_asg_tst(in : (Prog,Expr)) : () => Expr = {
    val (asgs, phi) = (in._1.assignlist1, in._2)
    if(primeddlfmap(phi)) {
      if(asgs.exists(_.rasgp)) throw basicfuns.fail
      else () => dl_dia_asg_app(asgs, phi)}
    else throw basicfuns.fail
  }

  /**
   * The diamond over a parallel assignment is rewritten to the substituted formula phi0 computed
   * by dl_dia_asg_tst.
   */
  private val dl_dia_asg_pattern = Parse.parse_patexpr("""\< $parasg \> $phi <-> $phi0""")

  val dl_dia_asg0 = operatorfct.primr_pmlem("dl dia asg", dl_dia_asg_pattern,
    param.mksparam(PatPair.toPatPair(globalsig.parasgmv, globalsig.phimv), globalsig.phi0mv,
                   dl_dia_asg_tst _))

  val dl_dia_asg = new Tlrule(dl_dia_asg0.primr_hash, dl_dia_asg0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_asg0.primr_testfunc(state)
            List((dl_dia_asg0.primr_name, () => dl_dia_asg0.primr_appfunc(state, rulearg)))
          })

  def dl_dia_asg_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_asg0.primr_testfunc(state)
    val rulestate = dl_dia_asg0.primr_appfunc(state, rulearg)
    rulestate
  }

  /* Same as dl dia asg, but allows also rigid variables as left hand sides of
assignments and tries to substitute more. Uses for this a conjunction of equality
terms and not a substitution. */
  def dl_elim_dia_asg_app(vs : List[Xov], tvs : List[Xov], taus : List[Expr]) : (List[Xov], Expr) =  {
    val tau = formulafct.mk_conjunction(primitive.map2(exprfuns.mkeq, tvs, taus))
    (vs, tau)
  }

  /**
   * Splits the assignments into rasgp ones (rasgs) and the rest (asgs); only the rest contribute
   * terms.
   */
  def dl_elim_dia_asg_tst[A](in : (Prog, A)) : () => (List[Xov], Expr) = {
    val (rasgs, asgs) = primitive.divide((_: Assign).rasgp, in._1.assignlist1)
    val rvs = rasgs.map(_.vari)
    val tvs = asgs.map(_.vari)
    val taus = asgs.map(_.term)
    val vs = tvs ::: rvs
    // Fails when any assigned variable occurs free in any assigned term, since equations such as x
    // = x + 1 would not describe the assignment; with x := y + 1 and an rasgp assignment to z, vs
    // is [x, z] and tau is x = y + 1.
    if(!primitive.detintersection(vs, primitive.FlatMap((x:Expr) => x.free)(taus)).isEmpty)
       throw basicfuns.fail
    else () => dl_elim_dia_asg_app(vs, tvs, taus)
  }

  /**
   * DNF form: existentially bound variables with tau conjoined to phi; phi itself is kept
   * unchanged.
   */
  private val dl_elim_dia_asg_dnf_pattern = Parse.parse_patexpr("""\< $parasg \> $phi <-> ex $vl. $tau and $phi""")

  val dl_elim_dia_asg_dnf0 = genrule.primr_dnfp(operatorfct.primr_pmlem("elim dia asg dnf",
                           dl_elim_dia_asg_dnf_pattern,
                           param.mksparam(PatPair.toPatPair(globalsig.parasgmv, globalsig.phimv),
                                          PatPair.toPatPair(globalsig.vlmv,globalsig.taumv),
                                          dl_elim_dia_asg_tst _)))

  val dl_elim_dia_asg_dnf = new Tlrule(dl_elim_dia_asg_dnf0.primr_hash, dl_elim_dia_asg_dnf0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_elim_dia_asg_dnf0.primr_testfunc(state)
            List((dl_elim_dia_asg_dnf0.primr_name, () => dl_elim_dia_asg_dnf0.primr_appfunc(state, rulearg)))
          })

  def dl_elim_dia_asg_dnf_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_elim_dia_asg_dnf0.primr_testfunc(state)
    val rulestate = dl_elim_dia_asg_dnf0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * CNF form: universally bound variables with tau implying phi, built from the same test as the
   * DNF form.
   */
  private val dl_elim_dia_asg_cnf_pattern = Parse.parse_patexpr("""\< $parasg \> $phi <-> all $vl. $tau -> $phi""")

  val dl_elim_dia_asg_cnf0 =  genrule.primr_cnfp(operatorfct.primr_pmlem("elim dia asg cnf",
                           dl_elim_dia_asg_cnf_pattern,
                           param.mksparam(PatPair.toPatPair(globalsig.parasgmv, globalsig.phimv),
                                          PatPair.toPatPair(globalsig.vlmv,globalsig.taumv),
                                          dl_elim_dia_asg_tst _)))

  val dl_elim_dia_asg_cnf = new Tlrule(dl_elim_dia_asg_cnf0.primr_hash, dl_elim_dia_asg_cnf0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_elim_dia_asg_cnf0.primr_testfunc(state)
            List((dl_elim_dia_asg_cnf0.primr_name, () => dl_elim_dia_asg_cnf0.primr_appfunc(state, rulearg)))
          })

  def dl_elim_dia_asg_cnf_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_elim_dia_asg_cnf0.primr_testfunc(state)
    val rulestate = dl_elim_dia_asg_cnf0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * Joins the DNF and CNF rules into one rule named elim dia asg via r_or2.
   */
  val dl_elim_dia_asg = genrule.r_set_name("elim dia asg",
                             operatorfct.r_or2(dl_elim_dia_asg_dnf, dl_elim_dia_asg_cnf))

  // describes the result of the parallel assignment by equations over fresh variables
  def dl_dia_asg_tl_app(in : (Prog, Expr)) : (List[Xov], (Expr, Expr)) = {
    val (parasg, phi) = in
    val asgs = parasg.assignlist1
    val vs = asgs.map(_.vari)
    val tasgs = asgs.filterNot( _.rasgp)
    val trms = tasgs.map(_.term)
    // Forbidden names are phi's variables minus the assigned ones, plus every variable of the
    // assigned terms, so fresh names avoid both.
    val forbs = primitive.detunion(primitive.detdifference(phi.variables, vs), primitive.mk_union(trms.map(_.variables)))
    val vs0 = variables.get_new_vars_if_needed(vs, forbs)
    // posfail gives the position of the assigned variable in vs, and minus one indexes the
    // matching fresh variable in vs0; rasgp assignments get no equation, so their variables are
    // only renamed and bound.
    val taus = tasgs.map(asg => exprfuns.mkeq(basicfuns.orl(vs0(primitive.posfail(asg.vari, vs) - 1), asg.vari),
                                              asg.term))
    val tau = formulafct.mk_conjunction(taus)
    val phi0 = phi.replace(vs, vs0, true)
    (vs0, (tau, phi0))
  }

  /**
   * Existential form over the fresh variables, with tau conjoined to the renamed phi0.
   */
  private val dl_dia_asg_tl_dnf_pattern = Parse.parse_patexpr("""\< $parasg \> $phi <-> ex $vl. $tau and $phi0""")

  val dl_dia_asg_tl_dnf0 = genrule.primr_dnfp(operatorfct.primr_pmlem("dl dia asg tl dnf",
                            dl_dia_asg_tl_dnf_pattern,
                            param.mksparam_app(PatPair.toPatPair(globalsig.parasgmv, globalsig.phimv),
                                               PatPair.toPatPair(globalsig.vlmv,
                                                                 new PatPair(globalsig.taumv, globalsig.phi0mv)),
                                               dl_dia_asg_tl_app _)))

  val dl_dia_asg_tl_dnf = new Tlrule(dl_dia_asg_tl_dnf0.primr_hash, dl_dia_asg_tl_dnf0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_asg_tl_dnf0.primr_testfunc(state)
            List((dl_dia_asg_tl_dnf0.primr_name, () => dl_dia_asg_tl_dnf0.primr_appfunc(state, rulearg)))
          })

  def dl_dia_asg_tl_dnf_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_asg_tl_dnf0.primr_testfunc(state)
    val rulestate = dl_dia_asg_tl_dnf0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * A diamond over a conditional becomes a disjunction of the guarded diamonds over each branch.
   */
  private val dl_dia_if_pattern = Parse.parse_patexpr("""    \< if $phi then $alpha else $beta \> $psi
            <-> $phi and \< $alpha \> $psi or not $phi and \< $beta \> $psi""")

  val dl_dia_if0 = operatorfct.primr_mlem("dl dia if", dl_dia_if_pattern)

  val dl_dia_if = new Tlrule(dl_dia_if0.primr_hash, dl_dia_if0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_if0.primr_testfunc(state)
            List((dl_dia_if0.primr_name, () => dl_dia_if0.primr_appfunc(state, rulearg)))
          })

  def dl_dia_if_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_if0.primr_testfunc(state)
    val rulestate = dl_dia_if0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * A diamond over skip is just its postcondition.
   */
  private val dl_dia_skp_pattern = Parse.parse_patexpr("""\< skip \> $phi <-> $phi""")

  val dl_dia_skp0 = operatorfct.primr_mlem("dl dia skp", dl_dia_skp_pattern)

  val dl_dia_skp = new Tlrule(dl_dia_skp0.primr_hash, dl_dia_skp0.primr_name,
          (state : Tlstate[Tlseq]) => {
            val rulearg = dl_dia_skp0.primr_testfunc(state)
            List((dl_dia_skp0.primr_name, () => dl_dia_skp0.primr_appfunc(state, rulearg)))
          })

  def dl_dia_skp_fun(state : Tlstate[Tlseq]) : Tlstate[Tlseq] = {
    val rulearg = dl_dia_skp0.primr_testfunc(state)
    val rulestate = dl_dia_skp0.primr_appfunc(state, rulearg)
    rulestate
  }

  /**
   * Assignment rules grouped together; dl_complex_case, dl_execs and the others left empty hold no
   * rules.
   */
  val dl_complex = List(dl_dia_asg, dl_dia_asg_tl_dnf, dl_elim_dia_asg)
  val dl_complex_case = List()

  /**
   * Only the diamond lemma is registered; box and strong diamond lemmas are defined but not listed
   * here.
   */
  val dl_lems             = List(dl_dia_lem)
  val dl_primlems         = List(dl_dia_lem0)
  /**
   * Pairs the diamond hash with the eager lemma function so callers can pick a function by hash
   * value.
   */
  val dl_lem_funs = List[(Hashval, ((Tlstate[Tlseq] => Tlstate[Tlseq])
			    => Tlstate[Tlseq] => Tlstate[Tlseq]))]((Hashval.hashval_dia, dl_dia_lem_fun _))

  val dl_first_lems = dl_lems
  val dl_first_lem_funs = dl_lem_funs

  /**
   * Context versions of the diamond lemma, in strategy, primitive and function forms.
   */
  val dl_ctxtlems        = List(dl_dia_ctxtlem)
  val dl_ctxtprimlems    = List(dl_dia_ctxtprimlem)
  val dl_ctxtlem_funs = List[(Hashval, ((Tlstate[Tlseq] => Tlstate[Tlseq])
			    => Tlstate[Tlseq] => Tlstate[Tlseq]))]((Hashval.hashval_dia, dl_dia_ctxtlem_fun _))
  val dl_first_ctxtlems = List(dl_dia_ctxtlem)

  /**
   * Each simplifier rule is wrapped under the diamond hash with its rule name.
   */
  val dl_simps            = List(genrule.r_to_nhr(Hashval.hashval_dia, "dl dia comp",dl_dia_comp), genrule.r_to_nhr(Hashval.hashval_dia, "dl dia skp", dl_dia_skp),
				 genrule.r_to_nhr(Hashval.hashval_dia, "dl dia asg", dl_dia_asg), genrule.r_to_nhr(Hashval.hashval_dia, "dl dia asg tl dnf", dl_dia_asg_tl_dnf),
				 genrule.r_to_nhr(Hashval.hashval_dia, "dl dia if", dl_dia_if))
  /**
   * Same rules as dl_simps, in the same order, as eager functions without hash values.
   */
  val dl_simp_funs0 = List[Tlstate[Tlseq] => Tlstate[Tlseq]](dl_dia_comp_fun _, dl_dia_skp_fun _,
                                   dl_dia_asg_fun _, dl_dia_asg_tl_dnf_fun _,
                                   dl_dia_if_fun _)
  /**
   * Eager functions paired with the diamond hash; the order matches dl_simps and dl_simp_funs0, so
   * all three lists change together.
   */
  val dl_simp_funs = List[(Hashval, Tlstate[Tlseq] => Tlstate[Tlseq])]((Hashval.hashval_dia, dl_dia_comp_fun _), (Hashval.hashval_dia, dl_dia_skp_fun _),
                                   (Hashval.hashval_dia, dl_dia_asg_fun _), (Hashval.hashval_dia, dl_dia_asg_tl_dnf_fun _),
                                   (Hashval.hashval_dia, dl_dia_if_fun _))
  val dl_execs       = List()

}
