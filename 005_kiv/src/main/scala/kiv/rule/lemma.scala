/*
 * Implements the apply-lemma and apply-induction-lemma proof rules: applicability tests,
 * interactive lemma selection, completion of the rule argument and construction of the resulting
 * proof tree. Each entry point comes in a plain and an induction variant that call one shared "_h"
 * helper with a Boolean flag. A rule application flows from lemma selection into a FullLemmaarg,
 * then through get_full_apply_lemma_arg, which fetches the lemma sequent and calls
 * get_apply_lemma_substitutions, and finally into apply_lemma, which builds a three-premise tree.
 * Substitutions come first from automatic matching in match_apply_lemma_subst_both, and otherwise
 * from heuristic and user input.
 */
package kiv.rule

import kiv.basic.{Stoperror, Typeerror}
import kiv.expr.{Expr, Pall, Xov, variables}
import kiv.expr.exprconstrs.{mkap, mkex, mklambda}
import kiv.expr.exprfuns.{mkcon, mkimp}
import kiv.expr.formulafct.{mk_conjunction, mk_disjunction, mk_equation, mk_t_f_conjunction, negate_fmalist}
import kiv.gui.iofunctions.{select_apply_induction_lemma_lemma, select_apply_lemma_lemma, select_apply_lemma_lemmabase}
import kiv.heuristic.Heuinteractivetype
import kiv.instantiation.{Substlist, Substres, quantinst, substitutionfct}
import kiv.kivstate.{Devinfo, Systeminfo}
import kiv.lemmabase.Speclemmabases
import kiv.lemmabase.LemmainfoList._
import kiv.lemmabase.SpeclemmabasesList._
import kiv.printer.prettyprint.lformat
import kiv.proof.{Extraterms, Goalinfo, Maingoaltype, Pllemmagoaltypeinfo, Seq, Sidegoaltype, Text, Tree}
import kiv.proof.treeconstrs.{mkseq, mkvtree}
import kiv.signature.globalsig
import kiv.util.basicfuns.{fail, orl, print_error_anyfail}
import kiv.util.listfct
import kiv.util.listfct.{remove_element, sortalist}
import kiv.util.primitive.{FlatMap, map2, mapremove, remove, remove_duplicates, set_equal}


/**
 * Holds no fields, so every function depends only on its arguments: the goal sequent, its goal
 * info and the development info.
 */
object lemma {


  // ================= apply lemma rule =======================


  def apply_lemma_rule(seq: Seq, goalinfo: Goalinfo, testres : Testresult, devinfo: Devinfo)
                : Ruleresult = apply_lemma_rule_h(seq, goalinfo, testres, devinfo, false)


  def apply_induction_lemma_rule(seq: Seq, goalinfo: Goalinfo, testres : Testresult, devinfo: Devinfo)
                : Ruleresult = apply_lemma_rule_h(seq, goalinfo, testres, devinfo, true)


  /**
   * Lets the user pick a lemma and packs it into a FullLemmaarg with an empty Substlist, so the
   * instantiation is always computed later by get_full_apply_lemma_arg. The pick comes from the
   * spec lemma bases or from the current unit's base.
   */
  def apply_lemma_rule_h(seq: Seq, goalinfo: Goalinfo, testres : Testresult,
                         devinfo: Devinfo, inductionp: Boolean): Ruleresult = {
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase

    // select from spec lemmabases and base lemmas
    val allspecbases = sysinfo.sysdatas.speclemmabases.remove_if_empty_lemmas
    // Spec bases are offered in ascending order of their spec name.
    val sortedspecbases = sortalist((x: Speclemmabases, y: Speclemmabases) => x.speclemmabasespec < y.speclemmabasespec,
                                    allspecbases)
    val (selectedlemmainfo, selectedspecname, selectedinstname) =
         if (inductionp) select_apply_induction_lemma_lemma(base, sortedspecbases, sysinfo)
         else {
           // only select the lemmas that make a cycle-free proof
           val (selectedspecname, selectedinstname, selectedlemmabase) =
             select_apply_lemma_lemmabase(base, sortedspecbases)
           val seqlemmainfos = selectedlemmabase.theseqlemmas
           // filtering only for lemmas made in the current unit (= base lemmabase)
           val possiblelemmainfos = if (selectedspecname == "") {
             seqlemmainfos.filter_good_lemmainfos_for_current_proof(sysinfo, base)._1
           } else seqlemmainfos
           val selectedlemmainfo = select_apply_lemma_lemma(possiblelemmainfos)
           (selectedlemmainfo, selectedspecname, selectedinstname)
         }

    // assemble arg
    val currentp = selectedspecname == "" && selectedinstname == ""
    // currentp is true only when both the spec and the instance name are empty, which marks a
    // lemma of the current unit; get_full_apply_lemma_arg later reads it back as
    // xlemmaargcurrentp.
    val lemmaarg = FullLemmaarg(selectedspecname, selectedinstname, selectedlemmainfo.lemmaname,
                                 selectedlemmainfo.lemmagoal.goalseq, new Substlist(Nil, Nil),
                                 false, false, currentp, false, false, Nil)

    if (inductionp) apply_induction_lemma_rule_arg(seq, goalinfo, testres, devinfo, lemmaarg)
    else apply_lemma_rule_arg(seq, goalinfo, testres, devinfo, lemmaarg)
  }


  // ================= apply lemma test =======================


  def apply_lemma_test[A](seq: A, info: Goalinfo, devinfo: Devinfo): Testresult =
    apply_lemma_test_h(seq, info, devinfo, false)


  def apply_induction_lemma_test[A](seq: A, info: Goalinfo, devinfo: Devinfo): Testresult =
    apply_lemma_test_h(seq, info, devinfo, true)


  /**
   * Answers Oktestres only on main or side goals and only if at least one candidate lemma exists.
   * Candidates are the acyclic lemmas of the current base plus all sequent lemmas of the spec
   * bases; for induction, lemmas without indlem_content are dropped.
   */
  def apply_lemma_test_h[A](seq: A, info: Goalinfo, devinfo: Devinfo, inductionp: Boolean): Testresult = {
    val gty = info.goaltype
    val sysinfo = devinfo.devinfosysinfo
    val base = devinfo.devinfobase

    val suitable_base_goals =
      // The filter yields pairs; the second component is the lemma goal.
      base.theseqlemmas.filter_good_lemmas_for_current_proof(sysinfo, base)._1.map(_._2)
    val spec_goals =
      sysinfo.sysdatas.speclemmabases.get_all_seqlinfos_from_specbases.map(_.lemmagoal)
    val goals =
      if (inductionp) (suitable_base_goals:::spec_goals).filterNot(_.goalseq.indlem_content.isEmpty)
      else suitable_base_goals ::: spec_goals

    val lemmas_exist = !goals.isEmpty
    // Goal types other than main and side goals never admit the rule, even when lemmas exist.
    val res = (gty == Maingoaltype  ||  gty == Sidegoaltype)  && lemmas_exist
    if (res) Oktestres else Notestres
  }


  // ================= apply lemma test arg ===================


  def apply_lemma_test_arg(seq: Seq, info: Goalinfo, devinfo: Devinfo, arg: Rulearg): Testresult =
    apply_lemma_test_arg_h(seq, info, devinfo, arg, false)


  def apply_induction_lemma_test_arg(seq: Seq, info: Goalinfo, devinfo: Devinfo, arg: Rulearg): Testresult =
    apply_lemma_test_arg_h(seq, info, devinfo, arg, true)


  /**
   * Any fail inside the orl block, such as a wrong goal type, a wrong argument kind or an unknown
   * lemma, turns into Notestres instead of an exception. Three checks must all pass: the lemma is
   * usable (good), the induction instance matches the goal (good2), and the argument's stored
   * sequent matches the lemma (good3).
   */
  def apply_lemma_test_arg_h(seq: Seq, info: Goalinfo, devinfo: Devinfo,
                             arg: Rulearg, inductionp: Boolean): Testresult = {
    orl({
      val Pgt = info.goaltype
      if (Pgt == Maingoaltype || Pgt == Sidegoaltype) ()
      else fail

      if (arg.fulllemmaargp || arg.nameargp) ()
      else fail
      val (lemmaname, specname) =
        if (arg.fulllemmaargp) (arg.xlemmaargname, arg.xlemmaargspec)
        else (arg.thenamearg, "")

      val sysinfo = devinfo.devinfosysinfo
      val curunitname = sysinfo.sysunitname.name
      val (lemseq, good) : (Seq, Boolean) =
        // A lemma with no spec name or the current unit's name is looked up in the current base;
        // the acyclicity check is turned into a Boolean by orl, so a lemma whose proof depends on
        // the current proof gives false rather than an error.
        if (specname == "" || specname == curunitname) {
          val base = devinfo.devinfobase
          // check for good lemma
          val lem_info = base.theseqlemmas.get_lemma(lemmaname)
          val newseq = lem_info.thelemma
          val newgood = orl({lem_info.fail_if_lemma_not_good_for_current_proof(sysinfo,base); true}, false)
          (newseq, newgood)
        }
        else {
          // Lemmas from other specs are fetched by spec, instance and lemma name and count as good
          // without a dependency check.
          val newseq = sysinfo.sysdatas.speclemmabases.
              get_speclemma_plus(specname, arg.xlemmaarginst, lemmaname)
          (newseq, true)
        }

      val good2: Boolean =
        if (inductionp) {
          val indlem_content = lemseq.indlem_content
          // A name argument carries no substitution, so with induction it always fails the test.
          if (indlem_content.isEmpty || arg.nameargp) false
          // check if instantiated lemma implies the goal
          else {
            // Only the higher-order predicate variable and its argument list are used from
            // indlem_content; hopred is their application, for example hoprd(n).
            val (_, _, hoprd, hoprdargs) = indlem_content.get
            val hopred = mkap(hoprd, hoprdargs)
            val su = arg.xlemmaargsulist
            // For the hoprd entry only, a lambda whose body is allp is replaced by a lambda over
            // the inner formula, which undoes the Pall wrapping that get_apply_lemma_substitutions
            // adds. Every other term is kept as it is.
            val sutermlist0 = map2((vr:Xov, ter:Expr) => if(vr!=hoprd || !ter.lambdap || !ter.lambdaexpr.allp) ter else mklambda(ter.vl, ter.lambdaexpr.fma),
              su.suvarlist, su.sutermlist)
            // The instantiated hoprd application must follow from the goal by implied_mod_reflant;
            // otherwise the test answers Notestres.
            val instlem = hopred.subst(su.suvarlist, sutermlist0, true, false)
            implied_mod_reflant(seq, instlem)
          }
        }
        else true
      val good3 =
        if (arg.nameargp) true
        else arg.xlemmaargseq == lemseq || arg.xlemmaargseq.emptyseqp
      if(good && good2 && good3) Oktestres else Notestres
    }, Notestres)
  }


  // ================= apply lemma rule arg ===================


  def apply_lemma_rule_arg(seq: Seq, goalinfo: Goalinfo, testres : Testresult,
                           devinfo: Devinfo, arg: Rulearg): Ruleresult =
    apply_lemma_rule_arg_h(seq, goalinfo, testres, devinfo, arg, false)


  def apply_induction_lemma_rule_arg(seq: Seq, goalinfo: Goalinfo, testres : Testresult,
                                     devinfo: Devinfo,  arg: Rulearg): Ruleresult =
    apply_lemma_rule_arg_h(seq, goalinfo, testres, devinfo, arg, true)


  /**
   * Rejects other argument kinds with a Typeerror before completing the argument. The rest
   * argument for a current-unit lemma holds only the name and the instantiation terms, while a
   * spec lemma keeps the full sequent, substitution and names in a Speclemrestarg.
   */
  def apply_lemma_rule_arg_h(seq: Seq, goalinfo: Goalinfo, testres : Testresult,
                             devinfo: Devinfo, arg: Rulearg, inductionp: Boolean): Ruleresult = {
    if (arg.fulllemmaargp || arg.nameargp) ()
    else throw Typeerror(List("Internal error at apply_lemma_rule_arg_h: " +
      "arg is not a fulllemmaarg or a namearg."))

    val fullarg = get_full_apply_lemma_arg(seq, goalinfo, devinfo, arg, inductionp)

    val sysinfo = devinfo.devinfosysinfo
    val curunitname = sysinfo.sysunitname.name
    val lemmaname = fullarg.xlemmaargname
    val lemseq: Seq     = fullarg.xlemmaargseq
    val specname: String  = fullarg.xlemmaargspec
    val instname: String  = fullarg.xlemmaarginst
    val theta = fullarg.xlemmaargsulist
    val add_preconds = fullarg.xlemmaargprecondsp
    // The instantiation terms are recorded as proof extras.
    val extras = Proofextras(List(Extraterms(theta.sutermlist)))

    // get rulerestarg
    val currentp = fullarg.xlemmaargcurrentp
    val restarg = if (currentp) Lemrestarg(lemmaname, theta.sutermlist)
                  else Speclemrestarg(Pllemmagoaltypeinfo(lemseq, theta, specname, instname, lemmaname))


    // apply the lemma
    val restree = 
      // No proof lemma index is passed, so apply_lemma splits off no induction hypothesis here.
      lemma.apply_lemma(seq, goalinfo, lemseq, theta, add_preconds, specname, instname, lemmaname, None, inductionp)
    val text = if (inductionp) "induction" else "apply lemma"
    Ruleresult(text, restree, Refineredtype, fullarg, restarg, extras)
  }


  // ================= get full rule arg ===================


  def get_full_apply_lemma_arg(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo,
                               arg: Rulearg,  inductionp: Boolean): Rulearg = {

    // A name argument is treated as a current-unit lemma with spec and instance names "" and an
    // empty substitution.
    if (arg.fulllemmaargp || arg.nameargp) ()
    else throw Typeerror(List("Internal error at get_full_apply_lemma_arg: " +
                              "arg is not a fulllemmaarg or a namearg."))

    // For a non-current lemma, a non-empty sequent already in the argument is reused; only an
    // empty one triggers a lookup in the spec lemma bases.
    val (lemmaname, specname, instname, currentp, theta) : (String,String,String,Boolean,Substlist) =
      if (arg.fulllemmaargp) (arg.xlemmaargname, arg.xlemmaargspec, arg.xlemmaarginst,
                              arg.xlemmaargcurrentp, arg.xlemmaargsulist)
      else (arg.thenamearg, "", "", true, Substlist(Nil,Nil))

    // first compute the lemma seq if necessary
    val sysinfo = devinfo.devinfosysinfo
    // must check whether the proof of this lemma depends on the current proof!!
    val lemseq = if (currentp) {
                   val base = devinfo.devinfobase
                   val lem_info = base.theseqlemmas.get_lemma(lemmaname)
                   // A failed acyclicity check becomes a Typeerror, so the rule never applies a
                   // current-unit lemma that would make the proof cyclic.
                   orl({lem_info.fail_if_lemma_not_good_for_current_proof(sysinfo,base)},
                       throw Typeerror(List("Internal error at get_full_apply_lemma_arg: " +
                           "Used lemma leads to cyclic proof dependency")))
                   lem_info.thelemma
                 }
                 else { if (!arg.xlemmaargseq.emptyseqp) arg.xlemmaargseq
                        else sysinfo.sysdatas.speclemmabases.
                              get_speclemma_plus(specname, instname, lemmaname)
                      }

    // now get a suitable lemma instance
    val lemmasubst = get_apply_lemma_substitutions(seq, goalinfo, devinfo, lemseq,
                                                   lemmaname, theta, inductionp)

    // finally the full arg can be made
    val fullarg = if (arg.fulllemmaargp) arg.setFullLemmaargseq(lemseq).setFullLemmaargsulist(lemmasubst)
                  else FullLemmaarg("", "", lemmaname, lemseq, lemmasubst,
                                    false, false, true, false, false, Nil)
    fullarg
  }


  /* Try to find a good instantiation of the lemma
     First try: match the lemma against the goal.
     Second try: Use the quantifier heuristic to find a "good" instantiation. */
  def get_apply_lemma_substitutions(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo,
                                    lemmaSeq: Seq, lemmaName: String, theta: Substlist,
                                    inductionp: Boolean): Substlist = {
    // The cases are tried in order. A lemma without free variables gets the empty substitution. A
    // given theta whose variables equal the lemma's free variables as a set is reused. Only in all
    // other cases is a substitution computed.
    val indlem_content = if (inductionp) lemmaSeq.remnumexpr.indlem_content else Option.empty
    if(inductionp && indlem_content.isEmpty) 
      throw Typeerror(List("Internal error at get_apply_lemma_substitutions: " +
                           "not a suitable lemma for induction."))

    // case 1a: lemma is closed, so no substitution can be found.
    val fvars_lem     = lemmaSeq.free
    val fvars_seq     = seq.free
    val lemmasubst    = if (fvars_lem.isEmpty) Substlist(Nil, Nil)
                        // case 1b: a substitution has already been given
                        else if (set_equal(fvars_lem, theta.suvarlist)) theta
                        // case 2: compute a substitution.
                        else {

      val sysinfo = devinfo.devinfosysinfo
      val csig = devinfo.get_unitinfo.unitinfocursig

      // first try all substitutions without setting any variables
      // closes lemma?
      val (substs, closingp) =
        // With the basic-rules option set, automatic matching is skipped entirely; a Stoperror
        // from matching likewise counts as no result.
        try { if(sysinfo.sysoptions.usebasicrulesp) (Nil,false)
              else match_apply_lemma_subst_both(seq, lemmaName, lemmaSeq, goalinfo, sysinfo, fvars_lem, inductionp)
        } catch { case Stoperror => (Nil, false) }
      // If matching reports that an instance closes the goal, the first matched substitution is
      // taken without asking the user.
      if(closingp) substs.head
      // make no sense to do heuristic instantiations if lemma closes the goal
      else {
        // second try: use the quantifier heuristic to find possible instantiations
        val substinfo =
          // Missing heuristic info for the goal is replaced by Nil through orl.
          orl(goalinfo.get_goal_heuristic_info("lemma substitutions").thelquantinfo, Nil)
        val usedsubsts =
          // The lemma is turned into the formula "conjunction of antecedent implies disjunction of
          // succedent" so that substitutions already used on this goal can be looked up for it.
          quantinst.get_used_substs(mkimp(mk_conjunction(lemmaSeq.ant), mk_disjunction(lemmaSeq.suc)), substinfo)

        // and match the full lemma with the heuristic instantiations
        val lemmasubst00 = ruleio.get_match_lemma_input_print_used_substs(
          lemmaName, fvars_lem, substs, lemmaSeq, indlem_content, fvars_seq, usedsubsts, csig)

        //connecting the hoprd to the precondition
        if (!inductionp) lemmasubst00
        else {
          // first compute the context for the hoprd = term abstraction from lemma plus variable assigned to hoprd
          val (_, precond, hoprd, hoprdargs) = indlem_content.get
          // Variables for the hoprd's parameters are chosen with the goal's free variables taken
          // into account, because they become lambda-bound in the predicate instance.
          val newvs = variables.get_new_vars_if_needed(hoprdargs, fvars_seq)
          // now compute the terms corresponding to predv from the lemma matching corresponding to hoprdargs
          val terms   = 
            // Each hoprd argument must have been assigned by the lemma input; its term is taken
            // from the same position in sutermlist, and a missing one aborts with an error.
            hoprdargs.map(x => 
              { val pos = lemmasubst00.suvarlist.indexOf(x)
                if (pos == -1) 
                   throw print_error_anyfail(lformat("Variable ~A is not in lemma-input", x))
                else lemmasubst00.sutermlist(pos) })
          // Pairs the new variables with the matched terms, e.g. argument n matched to x + 1 with
          // new variable n0 gives n0 = x + 1.
          val addeqs  = mk_equation(newvs, terms)
          // finally assemble it
          val instprecond = precond.subst(lemmasubst00.suvarlist, lemmasubst00.sutermlist, true, false)
          // The instantiated precondition is removed from the antecedent, and its negation from
          // the succedent, so that it does not appear again inside the predicate body.
          val seqant0 = remove(instprecond, seq.ant)
          val seqsuc0 = remove(instprecond.negate, seq.suc)
          // The goal, extended by the equations, becomes one formula over the goal's free
          // variables and serves as the body of the induction predicate.
          val predvbody = mkseq(addeqs:::seqant0, seqsuc0).seq_to_fma(fvars_seq)
          // A body that is not tl_static is wrapped in Pall; the test at the goal side strips this
          // again before comparing.
          val predvinst = mklambda(newvs, if (predvbody.tl_staticp) predvbody else Pall(predvbody))
          // The hoprd binding is placed in front of the matched substitution.
          Substlist(hoprd::lemmasubst00.suvarlist, predvinst::lemmasubst00.sutermlist)
        }
      }
    }
    lemmasubst
  }


  /* core apply lemma function: get a lemma and a substitution, apply it
        prooflemma: which ind.hyp of the lemma is removed from the instantiated lemma. */
  def apply_lemma(seq: Seq, goalinfo: Goalinfo, thelem0: Seq, theta: Substlist,
                  add_precondsp: Boolean, specna: String, instna: String, lemmana: String, 
                  prooflemma: Option[Int], inductionp: Boolean): Tree = {

    // Produces a tree whose premises are, in order, the uninstantiated lemma, a goal for
    // establishing the lemma's premises, and the original goal continued with the lemma's
    // conclusions assumed.
    val thelem0rne = thelem0.remnumexpr
    val indlem_content = thelem0rne.remnumexpr.indlem_content

    if(inductionp && indlem_content.isEmpty) 
      throw Typeerror(List("Internal error at apply_lemma: " +
                           "not a suitable lemma for induction."))

    // prooflemma is a 1-based index into the instantiated antecedent, as the "-1" used for the
    // list lookups below shows.
    val inst_lem0 = thelem0rne.subst_seq(theta.suvarlist, theta.sutermlist, true, false)
    val inst_lem =  if(prooflemma.isEmpty) inst_lem0
                    else { 
                       // Removing a hypothesis only makes sense when the goal carries an induction
                       // hypothesis to stand in for it.
                       if (!goalinfo.indhypp) throw print_error_anyfail("Proof lemma with indhyp applied on goal without indhyp")
                       // if a proof lemma is used, the corresponding ind.hypothesis needs not be split off
                       mkseq(remove_element(prooflemma.get, inst_lem0.ant), inst_lem0.suc)
                    }

    // getting antecedent and succedent of new sequent - split conjunctions/disjunctions
    val l_ante0 = FlatMap((x: Expr) => x.split_conjunction, inst_lem.ant)
    // With a proof lemma, formulas built by lemmas.mk_eqs_indhyps are put in front of the split
    // antecedent. They are built from the removed hypothesis before and after instantiation and
    // from the goal's induction hypothesis.
    val l_ante = if(prooflemma.isEmpty) l_ante0
                 else {
                   val seqhypos  = seq.get_indhyp(goalinfo).split_conjunction
                   val lemhypos0 = thelem0rne.ant(prooflemma.get-1).split_conjunction
                   val lemhypos  = inst_lem0.ant(prooflemma.get-1).split_conjunction
                   lemmas.mk_eqs_indhyps(lemhypos0, lemhypos, seqhypos) ::: l_ante0
                 }
    val l_succ = inst_lem.suc.flatMap(_.split_disjunction)
    val seqvars = seq.variables

    // existential quantifiers in antecedent:  ex x: A&B  instead of  (A&B)[evar/x]
    val (ant_fmas,suc_fmas)             = (seq.ant, seq.suc)
    val (split_ant_fmas,split_suc_fmas) = (seq.ant.flatMap(_.split_conjunction),
                                           seq.suc.flatMap(_.split_disjunction))
    val free_suc_disj = mk_disjunction(l_succ).free
    val free_svars    = seq.free
    // Antecedent variables left free after instantiation that are not flexible, not free in the
    // lemma's succedent and not free in the goal are bound existentially, e.g. a leftover y gives
    // ex y: A & B rather than a fresh free y.
    val ex_vars       = mk_conjunction(l_ante).free.filterNot(x => x.flexiblep || free_suc_disj.contains(x) || free_svars.contains(x))

    // Without existential variables, antecedent conjuncts already present in the split goal
    // antecedent are dropped; under a quantifier all conjuncts are kept, since they share the
    // bound variables.
    val new_ante      = if (ex_vars.isEmpty) mk_conjunction(l_ante.filterNot(split_ant_fmas.contains))
                        else mkex(ex_vars, mk_conjunction(l_ante))
    // Succedent disjuncts already present in the split goal succedent are likewise dropped.
    val new_succ      = mk_disjunction(l_succ.filterNot(split_suc_fmas.contains))

    val goaltype        = goalinfo.goaltype

    // On side goals a formula that is not propositional-logic causes the goal's succedent to be
    // negated and moved into the antecedent, leaving a single succedent formula.
    val intro_dl_ante = goaltype == Sidegoaltype && !new_ante.is_pl_fma
    val intro_dl_succ = goaltype == Sidegoaltype && 
         !(if (add_precondsp) mkcon(new_succ, new_ante) else new_succ).is_pl_fma

    // Non-propositional antecedents are conjoined with the delta of every substitution term,
    // unless that conjunction is simply true.
    val con_newante_thetadelta = 
      if (new_ante.plfmap) new_ante
      else { val theta_delta = mk_t_f_conjunction(theta.sutermlist.map(_.delta))
             if (theta_delta == globalsig.bool_true) new_ante
             else mkcon(new_ante, theta_delta) }

    // assembling subtrees - special case with multiple formulas in succedent if inductionp
    val pr1 = thelem0
    // For induction the second premise proves the precondition: the antecedent of the first
    // instantiated succedent formula if it is an implication, otherwise true.
    val pr2 = if (inductionp) {
                 val precond = if (inst_lem.suc.head.impp) inst_lem.suc.head.fma1 else globalsig.bool_true
                 mkseq(seq.ant, precond :: seq.suc)
                }
                else {
                  // Either the whole goal context is moved to the antecedent with the lemma's
                  // premises as the only succedent formula, or those premises are added as one
                  // more succedent formula.
                  if (intro_dl_ante) mkseq(ant_fmas:::negate_fmalist(suc_fmas), List(con_newante_thetadelta))
                  else mkseq(seq.ant, con_newante_thetadelta :: suc_fmas) 
                }
    // For induction the third premise asks to prove the lemma's antecedent alone; otherwise it
    // keeps the goal and assumes the lemma's succedent.
    val pr3 = if (inductionp)  mkseq(Nil, List(new_ante))
                 else {
                   // With add_precondsp the assumed succedent is conjoined with the antecedent, so
                   // the lemma's premises are also available as assumptions.
                   if (intro_dl_succ) 
                     mkseq((if (add_precondsp) mkcon(new_succ, new_ante) else new_succ)::ant_fmas:::
                           negate_fmalist(suc_fmas), Nil)
                   else mkseq((if (add_precondsp) mkcon(new_succ, new_ante) else new_succ)::ant_fmas,
                              seq.suc) 
                }
    val text = if (inductionp) new Text("apply-induction-lemma") else new Text("apply-lemma")
    // The goal is the conclusion and the premise order pr1, pr2, pr3 is fixed.
    mkvtree(seq, List(pr1,pr2,pr3), text)
  }


  // ================= auxiliaries ===========================


  // returns a list of all good substitutions for the lemma.
  def match_apply_lemma_subst_both(seq: Seq, lemmaName: String,
                                  theLemma: Seq, goalinfo: Goalinfo, sysinfo : Systeminfo,
                                  fvars: List[Xov], inductionp: Boolean): (List[Substlist], Boolean) = {
    val syoptions   = sysinfo.sysoptions
    val datas       = sysinfo.sysdatas
    val sblist      = datas.speclemmabases
    val simpstuff   = datas.datasimp
    val easyrules   = simpstuff.deasyrules
    // Missing heuristic info is again replaced by Nil.
    val  substinfo  = orl(goalinfo.get_goal_heuristic_info("lemma substitutions").thelquantinfo, Nil)
    val remnum_lemma   = theLemma.remnumexpr
    val indlem_content = remnum_lemma.indlem_content
    if(inductionp && indlem_content.isEmpty) 
      throw Typeerror(List("Internal error at match_apply_lemma_subst_both: " +
                           "not a suitable lemma for induction."))
    /* the result list consists of pairs of lemma name and lemma with the
    *  list of found instantiations */
    val (oneresultslist, closing) = 
      // For induction, each antecedent formula of the goal is matched against the precondition; a
      // true precondition yields no substitutions. The last flag of each Substres compares, with
      // order_equal, hoprd plus the matched variables against the lemma's free variables. This
      // branch never reports a closing instance.
      if (inductionp) {
        val (_,precond,hoprd,hoprdargs) = indlem_content.get
        val hopreddef = mkap(hoprd, hoprdargs)
        // substitutions for obtaining precond
        val substs: List[(List[Xov],List[Expr])] = 
          if (precond.truep) Nil
          else mapremove((phi: Expr) => phi.acmatch_expr(precond, Nil, Nil)._1, seq.ant)
        (List(((lemmaName, remnum_lemma), substs.map(su => Substres(Nil, Substlist(su._1, su._2), false, listfct.order_equal(hoprd::su._1, remnum_lemma.free))))), false)
      }
      else seq.get_lemmas_substitutions(List((lemmaName, remnum_lemma)), simpstuff, syoptions, easyrules, substinfo, Heuinteractivetype)

      // Empty results or a lemma without free variables yield no substitutions. Otherwise only the
      // first entry's substitutions are used, each sorted into the order of fvars and then
      // deduplicated.
      if (fvars.isEmpty || oneresultslist.isEmpty) (Nil, closing)
      // only the instantiations found for the first entry are used
      else {
        // also sort substs to match apply-lemma-arg
        val scol = oneresultslist.head._2.map(res => substitutionfct.sort_substlist(res.substreslist, fvars))
        (remove_duplicates(scol), closing)
      }
  }


  /**
   * Reads instlem as A1 & ... & An -> B1 | ... | Bm, or as a plain disjunction when it is not an
   * implication. The result is true when every Ai is a reflexive equation t = t or occurs in the
   * goal's antecedent, and every Bj is reflexive or occurs in the succedent. For example, x = x &
   * P -> Q holds when P is in the antecedent and Q is in the succedent.
   */
  def implied_mod_reflant(seq: Seq, instlem: Expr): Boolean = {
    val antfmas_inst = if (instlem.impp) instlem.fma1.split_conjunction else Nil
    val sucfmas_inst = (if (instlem.impp) instlem.fma2 else instlem).split_disjunction
    val antfmas = seq.ant
    val sucfmas = seq.suc
    antfmas_inst.forall(phi => (phi.equp && phi.term1 == phi.term2) || antfmas.contains(phi)) &&
    sucfmas_inst.forall(phi => (phi.equp && phi.term1 == phi.term2) || sucfmas.contains(phi))
  }


}
