/*
 * Implements the VD induction proof rules as pairs of a test, which returns Oktestres or
 * Notestres, and a rule, which returns a Ruleresult. Each rule has an _arg variant that takes a
 * ready Rulearg, and an interactive variant that asks the user and then calls the _arg variant.
 * Starting induction goes vdinduction_rule → get_vdinduction_input → vdinduction_rule_arg →
 * vd_user_induction, which introduces a fresh INDHYP predicate variable as the hypothesis.
 * Weakening drops one conjunct of that hypothesis. Applying it looks the hypothesis up by a tree
 * path, fixes a substitution for its quantified variables and splits the goal in
 * apply_user_vd_induction.
 */
package kiv.rule

import kiv.proof.{treeconstrs, Tree, Seq, Goalinfo, Maingoaltype, Sidegoaltype, Text, Treepath, Extrafmas, Extraterms}
import kiv.expr.{Op, Xov, Expr}
import kiv.lemmabase.SpeclemmabasesList._
import kiv.prog.Procdecl
import kiv.util.{basicfuns, listfct}
import kiv.kivstate.{Systeminfo, Devinfo}
import kiv.signature.{globalsig, defnewsig}
import kiv.basic.Stoperror
import kiv.instantiation.{Substlist, substitutionfct}
import kiv.printer.prettyprint.{lformat, xformat}
import kiv.heuristic.Heuinteractivetype
import kiv.util.primitive
import kiv.expr.exprconstrs
import kiv.expr.exprfuns
import kiv.gui.{edit, iofunctions, outputfunctions}
import kiv.expr.formulafct
import kiv.expr.variables

object vdinduction {

  def weaken_vdinduction_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    // Weakening is offered only when the goal has an induction hypothesis and at least one of its
    // conjuncts is a VD hypothesis.
    if (goalinfo.indhypp && seq.get_indhyp(goalinfo).split_conjunction.exists(_.vdindhypp))
      Oktestres
    else Notestres
  }
  
  def weaken_vdinduction_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult = {
    if (goalinfo.indhypp){
      val ihs = seq.get_indhyp(goalinfo).split_conjunction
      // The formula position is 1-based over the conjuncts of the hypothesis, so position 3 is
      // accepted only if the hypothesis has at least three conjuncts; it then checks conjunct
      // index 2.
      if (!arg.fmaposargp || arg.thefmapos.thepos > ihs.length) Notestres
      else if (ihs(arg.thefmapos.thepos - 1).vdindhypp) Oktestres
      else Notestres
    } else Notestres
  }
  
  def weaken_vdinduction_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, 
                                  devinfo : Devinfo,
                                  arg : Rulearg) : Ruleresult = { 
    val antfmas = seq.ant
    val ihnr = goalinfo.antmainfmano
    // The antecedent is split at antmainfmano, and the first formula of the second part is taken
    // as the induction hypothesis; formulas after it are kept as side formulas in their original
    // order.
    val res = listfct.divide_list(ihnr, antfmas)
    val antmain = res._1
    val ih = res._2.head
    val antsides = res._2.tail
    val ihs = ih.split_conjunction
    val nr = arg.thefmapos.thepos
    // Drops conjunct number nr. For example, with ih = A ∧ B ∧ C and nr = 2, the new hypothesis is
    // A ∧ C.
    val new_ihs = listfct.remove_elements(List(nr),ihs)
    val new_ih = formulafct.mk_conjunction(new_ihs)
    val new_antfmas = 
      // If the only conjunct was removed, the hypothesis is left out entirely instead of being
      // rebuilt from an empty list.
      if (new_ihs.length == 0) antmain:::antsides
      else antmain ::: (new_ih :: antsides)
    val new_seq = treeconstrs.mkseq(new_antfmas, seq.suc)
    val res_tree = treeconstrs.mkvtree(seq, List(new_seq), new Text("weaken VD induction"))
    // Keeps the chosen position as the rest argument, so the step can be replayed with the same
    // conjunct.
    new Ruleresult("weaken VD induction", res_tree, Refineredtype, arg, new Fmaposrestarg(arg.thefmapos), testres)
  }

  def weaken_vdinduction_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = { 
    val antfmas = seq.ant
    val ihnr = goalinfo.antmainfmano
    val res = listfct.divide_list(ihnr, antfmas)
    val antmain = res._1
    val ih = res._2.head
    val antsides = res._2.tail
    val ihs = ih.split_conjunction
    val names = ihs.map(x => lformat("~A",x))
    // Shows one button per conjunct and takes the first component of the answer as the 1-based
    // conjunct number, addressed on the left (antecedent) side.
    val nr = outputfunctions.print_buttonlist("Weaken Induction","Weaken which indhyp?",names)._1
    weaken_vdinduction_rule_arg(seq, goalinfo, testres, devinfo, 
                                  Fmaposarg(Fmapos(Leftloc, nr)))
  }




/***********************************************************************************************
 * VD induction 
 ***********************************************************************************************/


def vdinduction_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo)  : Testresult = {
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase
    val spbases = sysinfo.sysdatas.speclemmabases
        
    // VD induction is possible if a less predicate or a size function exists in the local base or
    // in any specification base, or if the sequent holds a temporal induction formula.
    if ((!spbases.lprds_of_specbases.isEmpty || !base.get_lprds_from_base.isEmpty 
         || !spbases.sizefcts_of_specs.isEmpty || !base.get_sizefcts.isEmpty) 
        || ruleio.has_tlindfma(seq))  Oktestres
    else Notestres
  }

  def vdinduction_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult = {
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase
    val spbases = sysinfo.sysdatas.speclemmabases

    // The argument is accepted only for standard induction. The induction variable may be a plain
    // term. An eventually or until formula is accepted only if it occurs in the antecedent with
    // nat_less as predicate. An always, unless, sustains or rgbox formula is accepted only if it
    // occurs in the succedent with nat_less. The substitution must also pass check_substlist, and
    // the predicate must be a known less predicate.
    val res = if (arg.indhypargp && arg.indtype.standardinductiontypep &&
                  (if(!arg.indvar.evp && !arg.indvar.untilp) if( !arg.indvar.alwp && !arg.indvar.unlessp && !arg.indvar.sustainsp && !arg.indvar.rgboxp ) arg.indvar.termp else if (seq.suc.contains(arg.indvar)) globalsig.nat_less == arg.indpred else false 
                    				else if (seq.ant.contains(arg.indvar)) globalsig.nat_less == arg.indpred else false) 
                  && variables.check_substlist(arg.indsubst.suvarlist,arg.indsubst.sutermlist) &&
                  (base.get_lprds_from_base:::spbases.lprds_of_specbases).contains(arg.indpred) &&
                   ((goalinfo.goaltype match {
                     case Maingoaltype => true
                     // On side goals, both the precondition and the postcondition must be plain
                     // predicate-logic formulas; goal types other than main or side goals are
                     // refused.
                     case Sidegoaltype => arg.precond.plfmap && arg.postcond.plfmap
                     case _ => false}))) true else false 
    if (res) Oktestres else Notestres
  }

  
  
  
  
  
  
    def vd_user_induction(seq : Seq,ginfo : Goalinfo,ind_term : Expr, ind_type : Inductiontype, 
		  phi0: Expr, subst_list : Substlist, less_pred : Expr, spec_vars : List[Xov], sysinfo : Systeminfo) : (Tree, Expr) = {
    //First, we possibly preprocess the original induction formula phi0 (induction hypothesis and conclusion)
    //and construct the new formula ind_fma which resembles the induction hypothesis.
    val old_ihp = ginfo.indhypp
    // A missing hypothesis is treated as true, and true has no VD conjuncts.
    val old_ih = if (old_ihp) seq.get_indhyp(ginfo) else globalsig.bool_true
    // Decides whether the old hypothesis is folded into the new one. It is removed from phi and
    // later conjoined with the new INDHYP application only if every conjunct is a VD hypothesis.
    val all_vdsp = old_ih.split_conjunction.forall(_.vdindhypp)
    
    val phi = 
      // For standard induction, phi is the conjunction of the antecedent and psi the disjunction
      // of the succedent. Otherwise both come from the implication phi0 passed in by
      // vdinduction_rule_arg.
      if (ind_type.standardinductiontypep) {
        val antfmas = seq.ant
        //If it is standard induction, we have to construct phi0 from the sequent antecedents.
        formulafct.mk_conjunction((if (old_ihp && all_vdsp) primitive.remove(old_ih, antfmas) else antfmas))
      } else phi0.fma1

    val psi = if (ind_type.standardinductiontypep) formulafct.mk_disjunction(seq.suc) else phi0.fma2
    val ind_fma = exprfuns.mkimp(phi,psi)
    
    val ind_vars = ind_fma.vars_fma
    val freeind_fma = ind_fma.free
    
    //We apply theta to the induction formula psi: psi -> psi.theta
    val theta =if (ind_type.standardinductiontypep) new Substlist(Nil,Nil) else subst_list    
  
    // Standard induction uses the empty substitution, so theta_phi and theta_psi equal phi and
    // psi.
    val theta_phi = if (ind_type.standardinductiontypep) phi else phi.subst(theta.suvarlist, theta.sutermlist,true,false)
    val theta_psi = if (ind_type.standardinductiontypep) psi else psi.subst(theta.suvarlist, theta.sutermlist,true,false)
    
    // A temporal induction formula is treated as induction over a natural-number counter instead
    // of over the term itself.
    val ev_indp = ind_term.evp || ind_term.alwp || ind_term.unlessp || 
                  ind_term.sustainsp || ind_term.untilp || ind_term.rgboxp

    // construct_ind rewrites phi and psi for temporal induction and returns new variables; the
    // head of that list is used below as the counter argument of the hypothesis.
    val (res_phi,res_psi, list_newn_newboolvars) = if (ev_indp) inductionrule.construct_ind(phi.split_conjunction, psi.split_disjunction, ind_term, freeind_fma) else (phi,psi, List())
    val free_vars = list_newn_newboolvars ::: freeind_fma
    
    
    // The argument sort of the less predicate must be the sort of the induction hypothesis variable.
    val hypo_varsort = if (ev_indp) globalsig.nat_type else ind_term.typ
    // The hypothesis predicate takes an argument of the same sort as the less predicate. For
    // temporal induction that sort must be nat; otherwise it is the sort of the induction term. A
    // mismatch aborts with an error.
    if (less_pred.argtypes.head != hypo_varsort)
      basicfuns.print_error_fail(lformat("Internal error: sorts ~A and ~A not equal for indhyp.",less_pred.argtypes.head, hypo_varsort)) 
    
    // Let's construct the induction hypothesis term w := INDHYP-term(...).
    // all_vars describes the free variables it might depend on.
    val all_vars0 = primitive.detunion (ind_term.variables,ind_fma.variables)
    // Collecting every variable of the term, the formula and a folded-in old hypothesis keeps the
    // new predicate name from clashing with any of them.
    val all_vars = if (all_vdsp) primitive.detunion(all_vars0,old_ih.variables) else all_vars0
    exprfuns.mkimp(theta_phi,theta_psi).vars_fma
    
    // Variables already used for VD induction hypotheses.
    val global_indhypvars = basicfuns.orl(sysinfo.get_heuristic_info("used VD indhypvars").vdindvars,Nil)

    // hypo_1 applies the new predicate variable to the new counter (temporal induction) or to the induction term.
    val hypo_hovar = defnewsig.newxov(lformat("INDHYP-~A", hypo_varsort), globalsig.mkfuntype(List(hypo_varsort), globalsig.bool_type),
                               false,global_indhypvars ::: all_vars)
    // For temporal induction the hypothesis is INDHYP applied to the counter; otherwise it is
    // INDHYP applied to the induction term.
    val hypo_1 = exprconstrs.mkap(hypo_hovar, if (ev_indp) List(list_newn_newboolvars.head) else List(ind_term))
    val hypo_2 = if (all_vdsp) exprfuns.mkcon(old_ih,hypo_1) else hypo_1 
   

    val free_theta_psi = theta_psi.free
    val free_svars = seq.free
    // Variables free only in theta_phi, and free neither in theta_psi nor in the sequent, are
    // bound existentially in the premise that proves the precondition.
    val ex_vars = theta_phi.free.filterNot(x=> free_theta_psi.contains(x) || free_svars.contains(x))
    val new_phi = if (ex_vars.isEmpty) theta_phi else exprconstrs.mkex(ex_vars, theta_phi) 
    // The main induction premise assumes the (possibly rewritten) phi together with the hypothesis
    // and proves psi.
    val pr3 = treeconstrs.mkseq(List(res_phi,hypo_2), List(res_psi))
    val res_tree1 = 
  	  // Standard induction yields one premise. Other induction types yield three premises: prove
  	  // the substituted precondition, use the substituted postcondition, and the induction step.
  	  if (ind_type.standardinductiontypep){		  
                 treeconstrs.mkvtree(seq, List(pr3), new Text("standard user-induction"))
              } else {
                 val pr1 = treeconstrs.mkseq(seq.ant, new_phi::seq.suc)
                 val pr2 = treeconstrs.mkseq(theta_psi::seq.ant,seq.suc)
                 treeconstrs.mkvtree(seq,List(pr1,pr2,pr3),new Text("user-induction"))
              }

    (res_tree1, hypo_1)
  }
   
   
  def vdinduction_rule_arg(seq : Seq, ginfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =  {
    val sysinfo = devinfo.devinfosysinfo
       
    val it = arg.indtype
    val phi = arg.precond 
    val psi = arg.postcond 
    val u = arg.indvar
    val sulist = arg.indsubst
    
    val less_pred = arg.indpred
     
   // pre → post is passed as phi0, so vd_user_induction reads phi from fma1 and psi from fma2.
   val (res_tree1, indhyp) = vd_user_induction(seq, ginfo, u, it, exprfuns.mkimp(phi,psi), sulist,less_pred,sysinfo.sysdatas.dataspec.specvars, sysinfo)
    
   // The induction term is added as an extra term only when it is neither an eventually nor an
   // always formula.
   val extraterms0 = if(!u.evp && !u.alwp) List(indhyp,u) else List(indhyp)      
   
   //if it is standard induction, we don't add post- and precondition as extra formula for the simplifier, since
   //they might contain evs and alws.
   val extras = if (it.standardinductiontypep) List(Extraterms(extraterms0))
   				else List(Extrafmas(List(phi,psi)),Extraterms(extraterms0:::sulist.sutermlist))    
    // The less predicate is given to the simplifier through Csimplesspred, along with the extra
    // terms and formulas.
    new Ruleresult("VD induction", res_tree1,
                   Refineredtype, arg, Emptyrestarg,Extrasimplifierresult(List(new kiv.simplifier.Csimplesspred(less_pred)),extras))
  }
  
  
  def get_vdinduction_input[A](seq : Seq, goalinfo : Goalinfo, indvars : List[A], less_preds : List[Op], 
		  					size_fcts : List[Op], devinfo : Devinfo) : Rulearg = {
    val allvars = seq.free
    
    // get all size_functions that are also term of a variable
    val csig = devinfo.get_unitinfo.unitinfocursig
    
    // A free variable is a candidate only if its sort is the first argument sort of some less
    // predicate.
    val prd_sorts = less_preds.map(_.argtypes.head)
    val good_vars = allvars.filter(vari=> prd_sorts.contains(vari.typ)) 
    
    // Pairs each free variable with each size function. When the function's argument types are
    // exactly the variable's sort, the pair gives the term size_fct(var); otherwise basicfuns.fail
    // is called.
    val good_terms = listfct.compare2((vari:Xov,size_fct : Expr) => { List(vari.typ) == size_fct.argtypes match {case true =>
      																						  exprconstrs.mkfctterm(size_fct,List(vari))
      																						case false => basicfuns.fail()}}
  , allvars, size_fcts)
    
    // get all tlind-formulas
    val gooses1 = good_vars:::good_terms
    // Temporal candidates are eventually-style formulas from the antecedent and always-style
    // formulas from the succedent, matching the sides required by vdinduction_test_arg.
    val good_evs = seq.ant.filter(ruleio.is_tlindfma_ant)
    val good_alws = seq.suc.filter(ruleio.is_tlindfma_suc)
    val gooses2 = good_evs:::good_alws
    val gooses = gooses1:::gooses2 
    
    val len = gooses.length
    val out = iofunctions.format_buttons(gooses)
    // The answer is a 1-based button index. Buttons 1..len are the candidates, len+1 is 'term
    // induction' and len+2 is 'induction'. For example, with 3 candidates, answer 5 means
    // 'induction'. The indvars list is only printed as information.
    val res = outputfunctions.print_buttonlist("Induction", xformat("\n                 I  N  D  U  C  T  I  O  N\n\n"
    		  						  +"For standard induction, choose your induction variable or term.\n"
    		  						  +"Otherwise select 'induction' or 'term induction'.\n"
                                      +"~A",ruleio.print_indvars(indvars)),
                                      out:::List("term induction", "induction"))._1
    if (res == len + 2)
      ruleio.complex_induction_input(seq,goalinfo,less_preds,devinfo)
    else if (res == len + 1){
      val sysinfo = devinfo.devinfosysinfo
      val ind_var = edit.read_term_plus("Induction", "Enter the term for induction.",sysinfo,csig)
      val le_pred = ruleio.get_induction_predicate(ind_var, less_preds)      	
      // Standard induction with a user term uses true as precondition, false as postcondition and
      // an empty substitution.
      Indhyparg(Standardinductiontype,globalsig.bool_true,globalsig.bool_false,ind_var,Substlist(Nil,Nil), le_pred)}
    else {val ind_var = gooses(res-1) 
				// For a temporal formula the predicate is always nat_less, because
				// vd_user_induction then inducts over a natural-number counter.
				val le_pred =if(!ind_var.evp && !ind_var.alwp && !ind_var.untilp && 
								!ind_var.unlessp && !ind_var.sustainsp && !ind_var.rgboxp){
								ruleio.get_induction_predicate(ind_var,less_preds)} 
		            else {globalsig.nat_less}      	
			  Indhyparg(Standardinductiontype,globalsig.bool_true,globalsig.bool_false,ind_var,Substlist(Nil,Nil), le_pred)} 
  }
  
    def vdinduction_rule(seq : Seq, ginfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = {    
 
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase
    val sysdata = sysinfo.sysdatas
    val spbases = sysdata.speclemmabases
  
    // Procedure declarations from the specification bases and from the local base's declaration
    // lemmas are used only to find suggested induction variables.
    val all_procdecls : List[Procdecl] = sysdata.speclemmabasesdecls:::base.thedecllemmas map (_.thedecllemma)
    //Get the induction predicates and size functions from the local base and the specification bases.
    val less_preds = base.get_lprds_from_base ::: spbases.lprds_of_specbases
    val size_fcts = base.get_sizefcts ::: spbases.sizefcts_of_specs
    val induction_vars = formulafct.get_induction_variables(seq.ant:::seq.suc, less_preds, size_fcts,all_procdecls)
    val input = get_vdinduction_input(seq,ginfo, induction_vars, less_preds, size_fcts, devinfo)
    vdinduction_rule_arg(seq, ginfo, testres, devinfo, input)
  }





/***********************************************************************************************
 * VD Rule applicator
 ***********************************************************************************************/



  def apply_vdinduction_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = {
    // Same condition as weaken_vdinduction_test: some conjunct of the goal's hypothesis must be a
    // VD hypothesis.
    if (goalinfo.indhypp && seq.get_indhyp(goalinfo).split_conjunction.exists(_.vdindhypp))
      Oktestres
    else Notestres
  }
  
  def apply_vdinduction_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult = {
    // theints is a tree path to the node where the VD hypothesis was introduced. It must be valid
    // in the current tree.
    if (goalinfo.indhypp && (arg.intsargp || arg.vdinductionargp)) {
	    val ind_hyp = seq.get_indhyp(goalinfo)
	    val ind_hyps = ind_hyp.split_conjunction
	    
	    if (!ind_hyps.exists(_.vdindhypp) || !devinfo.devinfoctree.check_treepath(new Treepath(arg.theints)))
	      Notestres
	    else if (basicfuns.orl({
		     // With an integer argument, a hypothesis that is found is enough. With a VD induction
		     // argument, the substituted variables must match the hypothesis's universally
		     // quantified variables as a set, and a hypothesis that is not quantified accepts only
		     // the empty list. false is the fallback given to basicfuns.orl.
		     val hypo = seq.get_vdindhypfma(goalinfo, devinfo, arg.theints,true)
		     val allvars = if (hypo.allp) hypo.vl.varlist1 else Nil
		     arg.intsargp || primitive.set_equal(arg.substlist.suvarlist,allvars)
	    }, false)) Oktestres
	    else Notestres
    } else Notestres
  }

  def apply_user_vd_induction[A,B](seq : Seq, ind_hyp : Expr, ih_pos : A,  subst_list : Substlist) : Tree = {
    
    // The hypothesis is expected in the form (∀ vars.) pred → (phi → psi), so fma1 and fma2 select
    // the three parts after the quantifier is stripped.
    val phi1 = if (ind_hyp.allp)  ind_hyp.fma else ind_hyp
    val pred = phi1.fma1
    val phi = phi1.fma2.fma1
    val psi = phi1.fma2.fma2
  
    val theta = subst_list
    
    val theta_pred = pred.subst(theta.suvarlist, theta.sutermlist,true,false)
    val theta_phi = phi.subst(theta.suvarlist, theta.sutermlist,true,false)
    val theta_psi = psi.subst(theta.suvarlist, theta.sutermlist,true,false)

    val free_svars = seq.free  
    
  	val all_varsp =  primitive.detdifference (exprfuns.mkimp(theta_pred,exprfuns.mkimp(theta_phi,theta_psi)).vars_fma,free_svars)
  	val free_theta_psi = theta_psi.free
  	// free variables of theta_phi that are quantified existentially in the second premise
  	val ex_vars_help = theta_phi.free.filterNot(x=> x.flexiblep || free_theta_psi.contains(x) || free_svars.contains(x))
	val new_phi = if (ex_vars_help.isEmpty) theta_phi else exprconstrs.mkex(ex_vars_help, theta_phi)
  
    // Three premises: prove the substituted ordering or hypothesis condition, prove the
    // substituted precondition, and continue with the substituted postcondition added to the
    // antecedent.
    val pr1 = treeconstrs.mkseq(seq.ant, theta_pred :: seq.suc)
    val pr2 = treeconstrs.mkseq(seq.ant, new_phi::seq.suc)
    val pr3 = treeconstrs.mkseq(theta_psi::seq.ant,seq.suc)
    treeconstrs.mkvtree(seq,List(pr1,pr2,pr3),new Text("apply-user-induction"))
  }

 
   def match_apply_vdinduction_subst_both[A](seq : Seq, goalinfo : Goalinfo,  sysinfo : Systeminfo,
                                           pos : Int, allvars : List[Xov], base : A, hypfma : Expr, path : List[Int]) =
  {
    val syoptions = sysinfo.sysoptions
    val datas = sysinfo.sysdatas
    val spbases = datas.speclemmabases
    val simpstuff = datas.datasimp
    val easyrules = simpstuff.deasyrules
    // Substitutions remembered by the heuristics are looked up by the hypothesis tree path, with
    // Nil as the fallback at both steps.
    val substinfo0 = basicfuns.orl(goalinfo.get_goal_heuristic_info("apply VD ind substitutions").thelvdindinfo,Nil)
    val substinfo = basicfuns.orl(listfct.assocsnd(path,substinfo0),Nil)
    // Returns a pair: candidate substitution lists, each sorted by allvars, and a flag that is
    // passed on as closingp.
    val res = seq.get_apply_vd_induction_substitutions(pos,simpstuff,syoptions,easyrules,substinfo,Heuinteractivetype,hypfma)
    (res._1.map(r=> substitutionfct.sort_substlist(r.substreslist,allvars)),res._2)
  }
  
  def apply_vdinduction_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    // Looks the hypothesis up by the tree path in the argument.
    val hypo = seq.get_vdindhypfma(goalinfo,devinfo, arg.theints,false)
    val csig = devinfo.get_unitinfo.unitinfocursig
    val allvars = if (hypo.allp) hypo.vl.varlist1 else Nil
    val hypo_pos = seq.get_indhyppos(goalinfo)
    val sysinfo = devinfo.devinfosysinfo
  	// Picks the substitution in this order. A VD induction argument keeps its stored substitution.
  	// A quantified hypothesis gets one by matching, or by asking the user. A closed hypothesis
  	// gets the empty substitution.
  	val theta =
  	  if (arg.vdinductionargp) arg.substlist
    	else if (!allvars.isEmpty) {
  		  val substinfo0 = basicfuns.orl(goalinfo.get_goal_heuristic_info("apply VD ind substitutions").thelvdindinfo,Nil)
    		val substinfo = basicfuns.orl(listfct.assocsnd(arg.theints,substinfo0),Nil)
    		val base = devinfo.devinfobase
    		// A Stoperror during matching gives no candidates and a non-closing flag, so the user
    		// is asked instead.
    		val (substs,closingp) =try match_apply_vdinduction_subst_both(seq,goalinfo,sysinfo,hypo_pos,allvars,base,hypo,arg.theints)
    		catch {case Stoperror => (Nil,false)}    		
     
    		val sulist = if (!closingp) ruleio.get_match_apply_induction_input_print_used_substs(allvars, hypo, substs,
                                  seq.free, substinfo, csig)
                 else substs.head
    		
    		// remove_bad_subst is applied to the chosen substitution against the hypothesis's
    		// variable list before it is used.
    		variables.remove_bad_subst(hypo.vl, sulist)
    	} else //hypo is closed:
    	  Substlist (Nil, Nil)
    
    val extras = Proofextras(List(Extraterms(theta.sutermlist)))

    // The substituted variables must equal the quantified variables as a set; otherwise the rule
    // aborts and shows both.
    if (!primitive.set_equal(theta.suvarlist, allvars))
      basicfuns.print_error_fail(lformat("Wrong substitution for apply VD induction: ~%~A~2%~A", theta, hypo))

    val ind_res = apply_user_vd_induction(seq, hypo, hypo_pos, theta)
    
    // Storing the substitution and the path in a Vdinductionarg lets the step be replayed without
    // matching or asking again.
    Ruleresult("apply VD induction",  ind_res, Refineredtype, Vdinductionarg(theta,arg.theints),Vdindrestarg(arg.theints,hypo,theta),extras)
  }
  
  
  def apply_vdinduction_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) = {
    //the position of the hyp in the ant
    val pos = seq.get_indhyppos(goalinfo)
    // The hypothesis position is 1-based in the antecedent.
    val hypo = seq.ant(pos - 1)
    // This rule never builds a tree. Both branches end in print_warning_anyfail, either reporting
    // that there is no VD hypothesis or telling the user to apply it from a tree node.
    if (!hypo.vdindhypp)
      basicfuns.print_warning_anyfail("Current goal does not contain an induction hypothesis for VD induction")
    else    
      basicfuns.print_warning_anyfail(lformat("To apply VD induction, select a node of the current~%~\n"+
                                 "                                 tree that contains a VD induction hypothesis ~A(...)~%~\n"+
                                 "                                 and then choose 'Apply VD Induction' from the tree menu.",hypo.fct))
  }
  
}
