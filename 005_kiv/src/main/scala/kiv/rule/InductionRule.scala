/*
 * Implements the induction rule and the apply-induction rule for sequent goals. The test methods
 * decide whether each rule applies. For induction they first try the lemma-based test, then look
 * for less predicates, size functions or temporal induction formulas, and refuse goals that carry
 * a verification-diagram induction hypothesis. induction_rule collects candidate induction
 * variables and induction lemmas and gets its argument from ruleio.get_induction_input; it then
 * either hands off to the lemma module or builds the proof tree through user_induction, which
 * calls construct_ind for temporal induction terms. apply_induction_rule obtains a substitution
 * for the stored induction hypothesis, either heuristically or through ruleio, and
 * apply_user_induction turns it into three premises.
 */
package kiv.rule

import kiv.basic._
import kiv.expr._
import kiv.expr.exprconstrs._
import kiv.expr.exprfuns._
import kiv.expr.formulafct._
import kiv.heuristic.Heuinteractivetype
import kiv.instantiation._
import kiv.kivstate.{Devinfo, Systeminfo}
import kiv.proof._
import kiv.proof.treeconstrs._
import kiv.util._
import kiv.util.basicfuns._
import kiv.lemmabase._
import kiv.lemmabase.SpeclemmabasesList._
import kiv.lemmabase.LemmainfoList._
import kiv.printer.prettyprint._
import kiv.signature.globalsig
import kiv.signature.defnewsig.newxov
import kiv.simplifier.Csimplesspred

object inductionrule
{
  /**
   * Passes whenever the lemma-based induction test passes. Otherwise it fails on any goal with a
   * verification-diagram induction hypothesis. It also fails when there is nothing to induct with:
   * no less predicates and no size functions in either the top lemma base or the specification
   * bases, and no temporal induction formula in the sequent.
   */
  def induction_test(seq: Seq, goalinfo: Goalinfo,devinfo: Devinfo): Testresult =
  {
    val testresult = kiv.rule.lemma.apply_induction_lemma_test(seq, goalinfo, devinfo)
    if(testresult == Oktestres) Oktestres
    else
      if (!seq.get_vdindhyps(goalinfo).isEmpty)
        Notestres
      else
      {
        val sysinfo    = devinfo.devinfosysinfo
        val base       = devinfo.devinfobase
        val spbases    = sysinfo.sysdatas.speclemmabases
        if (spbases.lprds_of_specbases.isEmpty && base.get_lprds_from_base.isEmpty &&
          spbases.sizefcts_of_specs.isEmpty && base.get_sizefcts.isEmpty &&
          !ruleio.has_tlindfma(seq))
          Notestres
        else Oktestres
      }
  }
  /* check whether the rule applies or not */
  def induction_test_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, arg: Rulearg): Testresult =
  {
    val testresult = kiv.rule.lemma.apply_induction_lemma_test(seq, goalinfo, devinfo)
    // The argument-specific lemma test runs only after the plain lemma test succeeds. A failure of
    // either one falls through to the ordinary induction checks below instead of rejecting the
    // argument.
    if(testresult == Oktestres)
      {
        val testresult1 = kiv.rule.lemma.apply_induction_lemma_test_arg(seq, goalinfo, devinfo, arg)
        if(testresult1 == Oktestres) return Oktestres
      }
    if (!seq.get_vdindhyps(goalinfo).isEmpty) Notestres
    else
    {
      //there is no verification diagram induction hypothesis
      val sysinfo         = devinfo.devinfosysinfo
      val base            = devinfo.devinfobase
      val spbases         = sysinfo.sysdatas.speclemmabases
      // Only an argument naming an induction variable, a predicate and a type can pass; every
      // other argument kind ends in Notestres.
      if(arg.indhypargp)
      {
        //there is an arg, it is an indvar-indpred-indtype argument
        val arg_tlp           = if (arg.indvar.untilp || arg.indvar.evp)
                                 //argument contains ev/until indhyp
                                 arg.indtype.standardinductiontypep && seq.ant.contains(arg.indvar) &&
                                   (globalsig.nat_less == arg.indpred)
                                else
                                  if (arg.indvar.alwp || arg.indvar.unlessp || arg.indvar.sustainsp || arg.indvar.rgboxp)
                                    //argument contains alw/unless/sustains indhyp
                                    arg.indtype.standardinductiontypep && seq.suc.contains(arg.indvar) &&
                                    (globalsig.nat_less == arg.indpred)
                                  else
                                    //argument contains a normal indhyp
                                    arg.indvar.termp
        // For ev/until variables, arg_tlp needs a standard induction type, the variable among the
        // antecedent formulas and nat_less as predicate. For alw/unless/sustains/rgbox variables
        // it needs the same, but with the variable in the succedent. Any other induction variable
        // only has to be a term.
        if(arg_tlp)
        {
          //the indvar of the arg is ok
          if(variables.check_substlist(arg.indsubst.suvarlist, arg.indsubst.sutermlist))
          {
            // Only membership matters here, so the order of top-base and spec-base predicates has
            // no effect. Main goals then pass. Side goals pass only if both pre- and postcondition
            // are program formulas, and any other goal type fails.
            val lprds             = base.get_lprds_from_base:::spbases.lprds_of_specbases
            if(lprds.contains(arg.indpred))
              //the indpred is a wellfounded predicate (from a lemmabase)
              if(goalinfo.goaltype == Maingoaltype)
                //maingoals may use induction
                Oktestres
              else if(goalinfo.goaltype == Sidegoaltype &&
                arg.precond.plfmap && arg.postcond.plfmap)
                //only if both fmas are programfmas is it allowed in sidegoals
                Oktestres
              else
                //otherwise not
                Notestres
            else
              Notestres
          }
          else
            Notestres
        }
        else
          //the indhpys/ihpos of the arg is not ok
          Notestres
      }
      else
        Notestres
    }
  }
  /* builds new formulas for an ev-/alw-formula ind_term   */
  /* the new formulas are ready to build an induction tree */
  def construct_ind(phis: List[Expr], psis: List[Expr], ind_term: Expr,frees: List[Xov]):
  (Expr, Expr,List[Xov]) =
  {
    // A flexible nat variable must exist in the signature; its name is the template for the fresh
    // counter, and without one the rule stops with an error.
    val optind_var = globalsig.find_var_with_type_in_sig(globalsig.nat_type, true)  
    if(optind_var.isEmpty)
      print_error_fail("Induction over temporal formula not possible without flexible variable of type nat")
    // The counter is flexible and chosen to avoid frees. Every rewrite below conjoins ind_var =
    // succ(ind_var'') into the temporal formula so that the counter moves with each step.
    val ind_var = newxov(optind_var.get.xovsym.name, globalsig.nat_type, true,frees) 
    val (phi, newboolvarlist11,foundp1) =
      // Positions are 1-based (phis(pos - 1), set(pos, ...)). For alw ev, position 0 means the
      // term is not in the antecedent: phis stay unchanged and foundp1 is false, so the succedent
      // cases below get their turn. Otherwise the formula becomes until(counter equation, inner
      // formula) conjoined with the original alw ev formula.
      if(ind_term.alwp && ind_term.fma.evp)
      {
        val pos = primitive.position(ind_term, phis)
        if(pos == 0)
          (mk_conjunction(phis), List[Xov](),false)
        else
        {
          val alwevfma = phis(pos -1)
          val untilfma = mkuntil(mkeq(ind_var, 
            mkap(globalsig.nat_succ, List(mkdprime(ind_var)))),
            alwevfma.fma.fma)
          (mk_conjunction(set(pos, mkcon(untilfma, alwevfma), phis)), Nil,true)
        }
      }
      else
        // In the ev and until cases, posfail aborts with an internal error if the term is absent.
        // For until, the counter equation is conjoined onto the left formula, and the right
        // formula is kept.
        if(ind_term.evp)
        {
          val pos = orl(primitive.posfail(ind_term, phis),
            print_error_anyfail(lformat("Internal error: Cannot find ~A in ~A",
              ind_term, phis)))
          val evfma = phis(pos -1)
          val untilfma = mkuntil(mkeq(ind_var, 
            mkap(globalsig.nat_succ, 
              List(mkdprime(ind_var)))), 
            evfma.fma)
          (mk_conjunction(set(pos,untilfma,phis)), List[Xov](),true)
        }
        else
          if(ind_term.untilp)
          {
            val pos = orl(primitive.posfail(ind_term, phis),
              print_error_anyfail(lformat("Internal error: Cannot find ~A in ~A",
                ind_term, phis)))
            val utlfma = phis(pos -1)
            val untilcon = mkuntil(mkcon(mkeq(ind_var, 
              mkap(globalsig.nat_succ, 
                List(mkdprime(ind_var)))), 
              utlfma.fma1),
              utlfma.fma2)
            (mk_conjunction(set(pos,untilcon,phis)), List[Xov](),true)
          }
          else
            (mk_conjunction(phis), List[Xov](),false)
    // The succedent is rewritten only when no antecedent formula was. An alw formula becomes the
    // negation of an until whose goal is the strong negation of its body.
    val (psi, newboolvarlist2) =
      if(foundp1)
        (mk_disjunction(psis), List[Xov]())
      else
        if(ind_term.alwp)
        {
          val pos = orl(primitive.posfail(ind_term, psis),
            print_error_anyfail(lformat("Internal error in VD induction: Cannot find ~A in ~A",
              ind_term, psis)))
          val evfma = psis(pos -1)
          val untilfma = mkneg(mkuntil(mkeq(ind_var, 
            mkap(globalsig.nat_succ, 
              List(mkdprime(ind_var)))), 
            evfma.fma.negate_strong))
          (mk_disjunction(set(pos,untilfma,psis)), List[Xov]())
        }
        else
          if(ind_term.unlessp)
          {
            val pos = orl(primitive.posfail(ind_term, psis),
              print_error_anyfail(lformat("Internal error: Cannot find ~A in ~A",
                ind_term, psis)))
            val unlsfma = psis(pos -1)
            val boolvar = newxov("Boolvar",globalsig.bool_type, true,frees)
            val untilfma = mkuntil(mkeq(ind_var, 
              mkap(globalsig.nat_succ, 
                List(mkdprime(ind_var)))), 
              boolvar)
            // For unless, pa._1 holds the conjuncts of the second formula that also occur in the
            // first, and pa._2 holds the rest. For example, with first formula A ∧ B and second
            // formula B ∧ C, the new second formula is B ∧ (C ∨ (A ∧ Boolvar)). The disjunction
            // collapses to A ∧ Boolvar when the remaining conjunction is false.
            val unls1 = unlsfma.fma1.split_conjunction
            val unls2 = unlsfma.fma2.split_conjunction
            val pa = primitive.divide((x: Expr) => unls1.contains(x), unls2)
            val newunls1b = mk_conjunction(primitive.detdifference(unls1,pa._1):::List(boolvar))
            val newunls2b = mk_conjunction(pa._2)
            val disfma =
              if(newunls2b.falsep)
                newunls1b
              else
                mkdis(newunls2b, newunls1b)
            val newunls2 = mk_conjunction(pa._1:::List(disfma))
            val untilimp = mkimp(untilfma, mkunless(unlsfma.fma1,newunls2))
            (mk_disjunction(set(pos,untilimp,psis)), List[Xov]())
          }
          else
            // For sustains the counter equation is conjoined onto the first formula. For rgbox it
            // is conjoined onto the rely, and all other components are kept unchanged.
            if(ind_term.sustainsp)
            {
              val pos = orl(primitive.posfail(ind_term, psis),
                print_error_anyfail(lformat("Internal error: Cannot find ~A in ~A",
                  ind_term, psis)))
              val susfma = psis(pos -1)
              val untilfma = mksustains(mkcon(susfma.fma1,
                mkeq(ind_var, 
                  mkap(globalsig.nat_succ, 
                    List(mkdprime(ind_var))))),
                susfma.fma2)
              (mk_disjunction(set(pos,untilfma,psis)), List[Xov]())
            } 
            else
              if(ind_term.rgboxp) 
              {
                val pos = orl(primitive.posfail(ind_term, psis),
                  print_error_anyfail(lformat("Internal error: Cannot find ~A in ~A",
                    ind_term, psis)))
                val rgboxfma = psis(pos -1)
                val untilfma = mkrgbox(rgboxfma.vl,mkcon(rgboxfma.rely,
                  mkeq(ind_var, 
                    mkap(globalsig.nat_succ, 
                      List(mkdprime(ind_var))))),
                  rgboxfma.guar,rgboxfma.inv,rgboxfma.prog,rgboxfma.fma)
                (mk_disjunction(set(pos,untilfma,psis)), List[Xov]())
              } 
              else fail
    // The counter is always the head of the returned list; user_induction relies on this and takes
    // .head as the new induction term.
    return (phi, psi, ind_var::(newboolvarlist11 ::: newboolvarlist2))
  }

  /* transforms the formulas until they are ready to build an induction tree */
  /* application of induction, according to a user's specification           */
  def user_induction(seq:Seq, ginfo: Goalinfo,ind_term0:Expr, ind_type: Inductiontype,
                     phi1: Expr, subst_list: Substlist, less_pred: Expr,spec_vars:List[Xov]): Tree =
  {
    // Temporal induction terms are not used directly: construct_ind rewrites the sequent and
    // supplies a nat counter in their place.
    val ev_indp: Boolean = (ind_term0.evp || ind_term0.alwp || ind_term0.unlessp
      || ind_term0.sustainsp || ind_term0.untilp || ind_term0.rgboxp)

    val (phi2, psi1,indnatvar_and_boolvars) =
    {
      val gamma = seq.ant
      val delta = seq.suc
      if(ev_indp) 
      {
        construct_ind(gamma,delta,ind_term0,seq.free)
      }
      else
        // In standard induction the whole antecedent implies the whole succedent. An existing
        // induction hypothesis that is an application of a variable function is dropped from the
        // antecedent first. In non-standard induction the caller's precondition → postcondition
        // gives the two sides.
        if (ind_type.standardinductiontypep)
        {
          val antfmas = seq.ant
          val z = if(ginfo.indhypp)
                  {
                    val indhyp_pos = seq.get_indhyppos(ginfo)
                    val indhyp = antfmas(indhyp_pos-1)
                    if(indhyp.app && indhyp.fct.xovp)
                      listfct.remove_element(indhyp_pos,antfmas)
                    else antfmas
                  }
                  else antfmas
          (mk_conjunction(z), mk_disjunction(seq.suc),Nil)
        }
        else
          (phi1.fma1,phi1.fma2,Nil)
    }
    val ind_fma = mkimp(phi2, psi1)
    val ind_term =  if(ev_indp) indnatvar_and_boolvars.head 
                    else ind_term0     
    // Standard induction ignores the given substitution, so pr1 and pr2 below use the
    // unsubstituted sides.
    val theta = if (ind_type.standardinductiontypep) Substlist(Nil, Nil)
    else subst_list
    val indterm_vars     = ind_term.variables
    val flexindtermp    = indterm_vars.exists(_.flexiblep)

    val theta_phi0 = if (ind_type.standardinductiontypep) phi2
    else phi2.subst(theta.suvarlist, theta.sutermlist,true,false)

    val theta_psi = if (ind_type.standardinductiontypep) psi1
    else psi1.subst(theta.suvarlist, theta.sutermlist,true,false)

    // The fresh variable must avoid the counter and boolean variables, the induction term's
    // variables, those of the induction formula and the specification variables. It is requested
    // as non-flexible (List(false)).
    val all_vars = primitive.detunion(indnatvar_and_boolvars,primitive.detunion(indterm_vars,(ind_fma.variables)))
     /* get a new  x_var : new after instantiation */

    val new_var = (variables.get_new_vars_for_sorts(List(ind_term.typ),
                                                   List(false), all_vars,spec_vars)).head

    val theta_phi =
      // A flexible induction term, such as the temporal counter, is tied to new_var by an equation
      // conjoined to the precondition instead of being substituted.
      if(flexindtermp)
        mkcon(mkeq(new_var,ind_term),theta_phi0)
      else
        theta_phi0

    /* get the less predicate */
    val pred_less = mkpred(less_pred, List(ind_term,new_var))

    // The hypothesis guards the induction formula by less_pred(ind_term, new_var). All of its free
    // variables except new_var are then universally closed.
    val hypo_1 = mkimp(pred_less, ind_fma)

    /* abstract the ind_term */
    val hypo_all_vars     = seq.variables
    val x_list = primitive.remove_equal_once(new_var, hypo_1.free)
    val hypo = mkall(x_list, hypo_1)

    /* replace the ind_term by new Variable */
    val res_hypo0 = 
      // A flexible term keeps the equation form. A variable term uses replace, and any other term
      // uses subst, so that new_var and the induction term are exchanged in the closed hypothesis.
      if(flexindtermp) hypo
      else if(ind_term.xovp)
        hypo.replace(List(new_var),List(ind_term.asInstanceOf[Xov]),false)
      else
        hypo.subst(List(new_var),List(ind_term),false,false)    
    val res_hypo = if(res_hypo0.dlfmap) res_hypo0 else mkpall(res_hypo0)

    /* create new successor subgoals */
    val free_theta_psi = theta_psi.free
    val (free_svars) = (seq.free)
    // Free variables of the substituted precondition that occur neither in the substituted
    // postcondition nor free in the sequent are bound existentially. For example, with free
    // variables {x, y, z}, {x} and {y} respectively, the side goal gets ∃ z. theta_phi.
    val ex_vars = theta_phi.free.filterNot(x => free_theta_psi.contains(x) || free_svars.contains(x))
    /* we first compute a new list of variables to be abstracted */
    val new_phi = if(ex_vars.isEmpty) theta_phi
    else mkex(ex_vars, theta_phi)

    // pr3 is the induction step: the precondition (with the equation when flexible) and the
    // hypothesis must yield psi1. Standard induction produces only this premise.
    val pr3 = Seq(
      (if(flexindtermp) mkcon(mkeq(new_var, ind_term), phi2) else phi2)::List(res_hypo),List(psi1))
    if(ind_type.standardinductiontypep)
    {
      mkvtree(seq, List(pr3), new Text("standard user-induction"))
    }
    else
    {
      // Non-standard induction adds two premises. pr1 derives the substituted precondition from
      // the original goal, and pr2 continues the original goal with the substituted postcondition
      // as an extra assumption.
      val pr1 = Seq(seq.ant, new_phi::seq.suc)
      val pr2 = Seq(theta_psi::seq.ant, seq.suc)
      mkvtree(seq, List(pr1, pr2, pr3), new Text("user-induction"))
    }
  }

  def induction_rule_arg(seq: Seq, ginfo:Goalinfo, testres: Testresult,
                         devinfo: Devinfo, arg: Rulearg): Ruleresult =
    // Full lemma arguments go to the lemma module. Otherwise precondition → postcondition is
    // passed to user_induction as phi1.
    if(arg.fulllemmaargp)
    {
      kiv.rule.lemma.apply_induction_lemma_rule_arg(seq, ginfo, testres, devinfo, arg)
    }
    else
      {
        val sysinfo         = devinfo.devinfosysinfo 
        val it              = arg.indtype
        val phi             = arg.precond
        val psi             = arg.postcond
        val u               = arg.indvar
        val sulist          = arg.indsubst
        val less_pred       = arg.indpred

        // Extras record only the induction term for standard induction. Otherwise they record pre-
        // and postcondition plus the induction term and substitution terms. The less predicate is
        // handed to the simplifier result through Csimplesspred.
        val extras        = if(it.standardinductiontypep)
                            List(Extraterms(List(u)))
                            else List(Extrafmas(List(phi,psi)),
                                      Extraterms(u::sulist.sutermlist))
        val res_tree     = user_induction(seq, ginfo, u, it, mkimp(phi,psi),sulist,less_pred,sysinfo.sysdatas.dataspec.specvars)

        Ruleresult("induction", res_tree,Refineredtype,arg,Emptyrestarg,
          Extrasimplifierresult(List(Csimplesspred(less_pred)),
          extras))
      }

  def induction_rule(seq: Seq, ginfo:Goalinfo, testres: Testresult,
                     devinfo: Devinfo): Ruleresult =
  {
    val sysinfo         = devinfo.devinfosysinfo
    val base            = devinfo.devinfobase
    val data            = sysinfo.sysdatas
    val spbases         = data.speclemmabases

    /* induction variable and lemmas are generated independent from the user specified arg */
    val all_procdecls = (data.speclemmabasesdecls:::base.thedecllemmas).map(_.thedecllemma)
    val less_preds    = base.get_lprds_from_base:::spbases.lprds_of_specbases
    val size_fcts     = base.get_sizefcts:::spbases.sizefcts_of_specs
    // Candidate induction variables are computed from every sequent formula, using the combined
    // less predicates, size functions and procedure declarations from the specification bases and
    // the top base.
    val induction_vars=  (formulafct.get_induction_variables(
      seq.ant:::seq.suc,less_preds,size_fcts,all_procdecls))
    val induction_lemmas = find_induction_lemmas(base, spbases, sysinfo)

    /* the user specified arg */
    val arg = ruleio.get_induction_input(seq, ginfo,induction_vars, less_preds, size_fcts,
      devinfo)(induction_lemmas)

    // Full lemma arguments are applied through the lemma module directly. All other arguments go
    // through induction_rule_arg.
    if(arg.fulllemmaargp)
    {
      kiv.rule.lemma.apply_induction_lemma_rule_arg(seq, ginfo, testres, devinfo, arg)
    }
    else
      induction_rule_arg(seq, ginfo, testres, devinfo, arg)
  }

  //find all lemmas that can be used as induction lemmas for the current proof, return them in a list of triples consisting of lemma, spec name or ""(current spec), base name or "" (top lemmabase)
  def find_induction_lemmas(topBase : Lemmabase, specBases : List[Speclemmabases], sysinfo : Systeminfo) : List[(Lemmainfo, String, String)] =
  {
    //first filter from toplevel lemmabase all induction lemmas that can be used in current proof
    val topIndLemmas = topBase.theseqlemmas.filterNot(_.lemmagoal.goalseq.indlem_content.isEmpty)
    // Top-level induction lemmas are those with non-empty induction content that also pass the
    // current-proof filter. Each becomes a triple with two empty names, e.g. (lemma, "", "").
    val goodTopIndLemmas = topIndLemmas.filter_good_lemmainfos_for_current_proof(sysinfo, topBase)._1
    val topInductionLemmas = goodTopIndLemmas.map((_, "", ""))
    //now filter from all specbases all induction lemmas
    val nonemptySpecBases = specBases.remove_if_empty_lemmas
    // Specification bases without lemmas are dropped, and the rest are sorted by specification
    // name so lemma order follows the names. Their lemmas are kept only for non-empty induction
    // content; no current-proof filter is applied to them.
    val sortedSpecBases = listfct.sortalist((x:Speclemmabases, y: Speclemmabases) => x.speclemmabasespec < y.speclemmabasespec, nonemptySpecBases)
    val specInductionLemmas = sortedSpecBases.flatMap({sb =>
                                                         sb.speclemmabasebases.flatMap({ib =>
                                                                                          ib.instlbbase.theseqlemmas.filterNot(_.lemmagoal.goalseq.indlem_content.isEmpty).map(l => (l, sb.speclemmabasespec, ib.instlbname))})})

    topInductionLemmas:::specInductionLemmas
  }

  def apply_induction_test(seq: Seq,goalinfo: Goalinfo,devinfo: Devinfo): Testresult =
   {
    // Applicable only when the goal has an induction hypothesis and none of its conjuncts is a
    // verification-diagram induction hypothesis.
    if(!goalinfo.indhypp || !seq.get_indhyp(goalinfo).split_conjunction.forall(!_.vdindhypp))
        Notestres
    else Oktestres
  }
  def apply_induction_test_arg(seq: Seq,goalinfo: Goalinfo, devinfo: Devinfo,
                               arg: Rulearg): Testresult =
    // A goal without an induction hypothesis fails inside the first argument, and orl turns that
    // failure into Notestres.
    orl(
     {
      if(!goalinfo.indhypp) fail
      else
      {
        val ind_hyp0     = seq.get_indhyp(goalinfo)
        val ind_hyp      = if(ind_hyp0.pallp) ind_hyp0.fma
                           else ind_hyp0
        // A substitution argument must be well-formed and bind exactly the hypothesis's quantified
        // variables, in any order. A term list is checked against those variables position by
        // position.
        if(arg.substlistargp && variables.check_substlist(arg.substlist.suvarlist, arg.substlist.sutermlist) &&
           primitive.set_equal(arg.substlist.suvarlist, ind_hyp.vl))
          Oktestres
        else if(arg.termlistargp && variables.check_substlist(ind_hyp.vl, arg.thetermlistarg))
          Oktestres
        else Notestres
      }
     },
    Notestres)

  /* application of user-given induction hypotheses */
  def apply_user_induction[A, B](seq: Seq, ind_hyp: Expr, ih_pos: A, subst_list: Substlist): Tree =
  {
    // The hypothesis body must have the shape pred → (phi → psi) under its quantifier, as built by
    // user_induction; the three parts are read off by position.
    val phi1        = ind_hyp.fma
    val pred        = phi1.fma1
    val phi         = phi1.fma2.fma1
    val psi         = phi1.fma2.fma2
    val theta_pred  = pred.subst(subst_list.suvarlist, subst_list.sutermlist,true,false)
    val theta_phi   = phi.subst(subst_list.suvarlist, subst_list.sutermlist,true,false)
    val theta_psi   = psi.subst(subst_list.suvarlist, subst_list.sutermlist,true,false)
    val all_vars    = primitive.detunion(seq.variables, ind_hyp.variables)
    val free_theta_psi = theta_psi.free
    val (free_svars ) = (seq.free)
    val ex_vars = theta_phi.free.filterNot(x => free_theta_psi.contains(x) || free_svars.contains(x))
    /* we first compute a new list of variables to be abstracted */
    val new_phi = if(ex_vars.isEmpty) theta_phi else mkex(ex_vars, theta_phi)
    val (gamma, delta) = (seq.ant, seq.suc)
    // Three premises: pr1 proves the instantiated predicate, pr2 proves the instantiated
    // precondition (with extra variables existential, as in user_induction), and pr3 continues the
    // goal with the instantiated postcondition.
    val pr1     = Seq(gamma, theta_pred::delta)
    val pr2     = Seq(gamma, new_phi::delta)
    val pr3     = Seq(theta_psi::gamma, delta)
    mkvtree(seq, List(pr1, pr2, pr3), new Text("apply-user-induction"))
  }

  /* the substitution must instantiate exactly the quantified variables of the induction hypothesis */
  def apply_induction_rule_arg(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, arg: Rulearg): Ruleresult = {
    val fmas        = seq.ant
    val hypo_pos    = seq.get_indhyppos(goalinfo)
    val hypo0       = fmas(hypo_pos-1)
    val hypo        = if(hypo0.pallp) hypo0.fma else hypo0
    // A term list is paired with hypo.vl in order. Either way, the check below rejects a
    // substitution whose variable set differs from the quantified variables and fails with an
    // error.
    val theta       = if (arg.termlistargp) Substlist(hypo.vl,arg.thetermlistarg)
    else arg.substlist
    val extras      = Proofextras(List(Extraterms(theta.sutermlist)))

    if(!primitive.set_equal(theta.suvarlist, hypo.vl))
      print_error_fail(lformat("APPLY-INDUCTION-RULE-ARG: Wrong substitution for apply induction: ~%~A~2%~A", theta, hypo0))
    val sysinfo     = devinfo.devinfosysinfo
    val ind_res     = apply_user_induction(seq, hypo, hypo_pos, theta)

    Ruleresult("apply induction", ind_res,Refineredtype,Substlistarg(theta),
      Termlistrestarg(theta.sutermlist),extras)
  }
  def match_apply_induction_subst_both[A](seq: Seq, goalinfo: Goalinfo, sysinfo: Systeminfo,
                                    pos:Int,allvars:List[Xov],base: A): (List[Substlist], Boolean) =
  {
    val syoptions       = sysinfo.sysoptions
    val simpstuff       = sysinfo.sysdatas.datasimp
    val easyrules       = simpstuff.deasyrules
    
    // Without stored heuristic substitution info, orl falls back to Nil.
    val substinfo       = orl((goalinfo.get_goal_heuristic_info("induction substitutions")).thelquantinfo,
      Nil)
    // Every found substitution is reordered by allvars, and the boolean from the sequent search is
    // passed on as the second result.
    val res = seq.get_apply_induction_substitutions(pos,simpstuff,syoptions,easyrules,substinfo,Heuinteractivetype)
    (res._1.map(x => substitutionfct.sort_substlist(x.substreslist,allvars)),res._2)
  }
  def apply_induction_rule(seq: Seq,goalinfo: Goalinfo,testres: Testresult,devinfo: Devinfo): Ruleresult = {
    val pos         = seq.get_indhyppos(goalinfo)
    val hypo0       = seq.ant(pos-1)
    val hypo        = if(hypo0.pallp) hypo0.fma else hypo0
    val allvars     = hypo.vl
    val substinfo       = orl((goalinfo.get_goal_heuristic_info("induction substitutions")).thelquantinfo,
      Nil)
    val sysinfo     = devinfo.devinfosysinfo
    val base        = devinfo.devinfobase
    // A Stoperror from the search is treated as no substitutions and no closing match.
    val (substs1,closingp1) =  try{match_apply_induction_subst_both(seq,goalinfo,sysinfo,pos,allvars,base)}
                        catch { case Stoperror => (Nil,false)}
    /*substs1 is list of hits*/
    val csig     = devinfo.get_unitinfo.unitinfocursig
    val sulist =
      // When the search reports a closing match, its first substitution is used directly.
      // Otherwise ruleio chooses one from the hits, given the hypothesis, the free sequent
      // variables and the substitutions already used.
      if(closingp1) substs1.head
      else
        ruleio.get_match_apply_induction_input_print_used_substs(
          allvars,hypo0,substs1,
          seq.free,
          quantinst.get_used_substs(globalsig.bool_true,substinfo),csig)
    // The substitution is filtered with remove_bad_subst before apply_induction_rule_arg checks
    // that it covers exactly the quantified variables.
    val good_sulist = variables.remove_bad_subst(hypo.vl,sulist)
    apply_induction_rule_arg(seq, goalinfo, testres, devinfo, Substlistarg(good_sulist))
  }
}
