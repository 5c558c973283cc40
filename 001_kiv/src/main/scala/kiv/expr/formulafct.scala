package kiv.expr

import kiv.instantiation.Substlist
import kiv.prog.{Prog, Procdecl, progfct}
import kiv.proof.Seq
import kiv.rule.{Fmaloc, Fmapos}
import kiv.signature.globalsig
import kiv.util.{basicfuns, primitive, listfct}

object formulafct {

  /**
   * Constant sides are folded away: phi = true gives psi, psi = false gives the negation of phi.
   * An Equiv node is built only when neither side is true or false.
   */
  def mk_t_f_equiv(phi: Expr, psi: Expr): Expr =
    if (phi.truep) psi
    else if (psi.truep) phi
    else if (phi.falsep) mk_t_f_neg(psi)
    else if (psi.falsep) phi.negate else FormulaPattern.Equiv(phi, psi)

  /**
   * Both "false implies anything" and "anything implies true" collapse to true. "phi implies
   * false" becomes the negation of phi.
   */
  def mk_t_f_imp(phi: Expr, psi: Expr): Expr =
    if (phi.truep) psi
    else if (phi.falsep) globalsig.bool_true
    else if (psi.truep) globalsig.bool_true
    else if (psi.falsep) phi.negate else FormulaPattern.Imp(phi, psi)

  /**
   * A false operand is returned as it is, so the result is that same expression, not a fresh
   * globalsig.bool_false.
   */
  def mk_t_f_con(phi: Expr, psi: Expr): Expr =
    if (phi.truep) psi
    else if (psi.truep) phi
    else if (phi.falsep) phi
    else if (psi.falsep) psi else FormulaPattern.Con(phi, psi)

  def mk_t_f_dis(phi: Expr, psi: Expr): Expr =
    if (phi.truep) phi
    else if (psi.truep) psi
    else if (phi.falsep) psi
    else if (psi.falsep) phi else FormulaPattern.Dis(phi, psi)

  /**
   * Quantifying a constant true or false formula drops the quantifier whatever vl holds.
   */
  def mk_t_f_all(vl: Vl, phi: Expr): Expr =
    if (phi.truep || phi.falsep) phi
    else exprconstrs.mkall(vl, phi)

  def mk_t_f_ex(vl: Vl, phi: Expr): Expr =
    if (phi.truep || phi.falsep) phi
    else exprconstrs.mkex(vl, phi)

  def negate_fmalist(fmalist: List[Expr]): List[Expr] = fmalist.map(_.negate)

  def almost_equal_subset_fmalist(fmas1: List[Expr], fmas2: List[Expr]): Boolean =
    fmas1.forall(_.almost_equal_member_fma(fmas2))

  def almost_equal_intersection(fmali1: List[Expr], fmali2: List[Expr]): List[Expr] =
    fmali2.filter(_.almost_equal_member_fma(fmali1))

  def rename_fmas(fmas1: List[Expr],
                  fmas2: List[Expr],
                  vars1: List[Xov],
                  vars2: List[Expr],
                  almost_equalp: Boolean): Substlist =
    // Empty fmas1 returns the starting substitution vars1/vars2 unchanged.
    if (fmas1.isEmpty) new Substlist(vars1, vars2)
    else {
      var fs1 = fmas1
      var fs2 = fmas2
      var vs1 = vars1
      var vs2 = vars2
      // The formulas are paired by position. Each pair's renaming is merged into the running
      // substitution by melt_substl. Only fs1 controls the loop, so fmas2 must be at least as long
      // or fs2.head throws.
      while (!fs1.isEmpty) {
        val substlist =
          if (almost_equalp) fs1.head.almost_equal_rename_fma(fs2.head)
          else {
            val res = fs1.head.rename_fma(fs2.head)
            new Substlist(res._1, res._2)
          }
        val su1 = variables.melt_substl(vs1, vs2, substlist.suvarlist, substlist.sutermlist)
        fs1 = fs1.tail
        fs2 = fs2.tail
        vs1 = su1.suvarlist
        vs2 = su1.sutermlist
      }
      new Substlist(vs1, vs2)
    }

  def ops_of_termlist(trmlist: List[Expr]): List[Symbol] =
    if (trmlist.isEmpty) Nil
    else
      primitive.detunion(trmlist.head.ops_of_term, formulafct.ops_of_termlist(trmlist.tail))

  // Take all fmas that do not have positions in gposses

  def remove_fmas_h[A](no: Int, fmas: List[A], gints: List[Int]): List[A] = {
    // no is the 1-based position of the head of fmas. The loop skips every consecutive listed
    // position, and the recursion resumes one past the kept formula. Example: fmas a,b,c,d with
    // gints 2,3 gives a,d.
    var n = no
    var fs = fmas
    while (!fs.isEmpty && gints.contains(n)) { fs = fs.tail; n = n + 1 }
    if (fs.isEmpty) Nil else fs.head :: remove_fmas_h(1 + n, fs.tail, gints)
  }

  def remove_fmas[A](fmas: List[A], aloc: Fmaloc, posses: List[Fmapos]): List[A] = {
    // Only positions whose location equals aloc are removed; positions on the other side are
    // ignored.
    val gposses = posses.filter(x => aloc == x.theloc)
    val gints = gposses.map(_.thepos)
    remove_fmas_h(1, fmas, gints)
  }

  // Try to find identical seqs; if found, return their positions, return (0, 0) if no equal fma-sequence can be found.
  // First with current head in equal seq found, then in tail of current seq, etc.

  def find_equal_fmas_h2[A](allfmas: List[A], compfmas: List[A]): Boolean =
    // True when compfmas is a prefix of allfmas; an empty compfmas is a prefix of anything. The
    // caller's length check keeps allfmas.head from running off an empty list.
    compfmas.isEmpty || (allfmas.head == compfmas.head && formulafct
      .find_equal_fmas_h2(allfmas.tail, compfmas.tail))

  /**
   * pos is the 1-based position of allfmas.head. The second result is one past the last matched
   * position: allfmas a,b,c with compfmas b,c gives (2, 4). The search stops with (0, 0) once too
   * few formulas remain.
   */
  def find_equal_fmas_h[A](pos: Int, allfmas: List[A], compfmas: List[A]): (Int, Int) =
    if (compfmas.length > allfmas.length) (0, 0)
    else if (formulafct.find_equal_fmas_h2(allfmas, compfmas)) (pos, pos + compfmas.length)
    else formulafct.find_equal_fmas_h(pos + 1, allfmas.tail, compfmas)

  def find_equal_fmas[A](allfmas: List[A], compfmas: List[A]): (Int, Int) =
    // An empty compfmas gives (0, 0) and does not match at position 1.
    if (compfmas.isEmpty) (0, 0) else formulafct.find_equal_fmas_h(1, allfmas, compfmas)

  /**
   * Gives the 1-based position of the first lazy induction hypothesis, or 0 if there is none.
   */
  def find_ind_hyp_lazy_h(pos: Int, flist: List[Expr]): Int =
    if (flist.isEmpty) 0
    else if (flist.head.is_ind_hyp_lazy) pos
    else formulafct.find_ind_hyp_lazy_h(pos + 1, flist.tail)

  def find_ind_hyp_lazy(flist: List[Expr]) = formulafct.find_ind_hyp_lazy_h(1, flist)

  /** HILFSPRIMITIVE
      */
  // from two lists build the list of stepwise equations

  def mk_equation(list1: List[Expr], list2: List[Expr]): List[Expr] =
    // Stops at the shorter list; extra elements of the longer list are dropped.
    if (list1.isEmpty || list2.isEmpty) Nil
    else exprfuns.mkeq(list1.head, list2.head) :: formulafct.mk_equation(list1.tail, list2.tail)

  // from a list of formulas build the conjunction of all;
  // the list must not be empty !

  def mk_conjunction_h(flist: List[Expr]): Expr =
    // Nests to the right, so a,b,c gives a ∧ (b ∧ c). An empty list throws on tail.
    if (flist.tail.isEmpty) flist.head
    else exprfuns.mkcon(flist.head, formulafct.mk_conjunction_h(flist.tail))

  //conjunction may not be empty, true otherwise

  def mk_conjunction(flist: List[Expr]): Expr =
    if (flist.isEmpty) globalsig.bool_true else formulafct.mk_conjunction_h(flist)

  // build raw conjuction, without any optimization

  def mkrawconjunction_h(phili: List[Expr]): Expr =
    // Uses FormulaPattern.Con directly, so true and false conjuncts are kept.
    if (phili.tail.isEmpty) phili.head
    else FormulaPattern.Con(phili.head, formulafct.mkrawconjunction_h(phili.tail))

  def mkrawconjunction(phili: List[Expr]): Expr =
    if (phili.isEmpty) globalsig.bool_true else formulafct.mkrawconjunction_h(phili)

  /**
   * Throws on an empty list; mk_disjunction maps the empty list to false.
   */
  def mk_disjunction_h(flist: List[Expr]): Expr =
    if (flist.tail.isEmpty) flist.head
    else FormulaPattern.Dis(flist.head, formulafct.mk_disjunction_h(flist.tail))

  def mk_disjunction(flist: List[Expr]): Expr =
    if (flist.isEmpty) globalsig.bool_false else formulafct.mk_disjunction_h(flist)

  // build raw disjuction, without any optimization

  def mkrawdisjunction_h(phili: List[Expr]): Expr =
    if (phili.tail.isEmpty) phili.head
    else FormulaPattern.Dis(phili.head, formulafct.mkrawdisjunction_h(phili.tail))

  def mkrawdisjunction(phili: List[Expr]): Expr =
    if (phili.isEmpty) globalsig.bool_false else formulafct.mkrawdisjunction_h(phili)

  // from a list of formulas build the conjunction of all;
  // the list must not be empty !; any true in conjuction gets removes, false dominates
  def mk_t_f_conjunction_h(flist: List[Expr]): Expr =
    // A false head returns false without building the tail. A true head is dropped. Example: true,
    // p, true gives p. A single remaining element is returned as it is, even when it is true.
    if (flist.tail.isEmpty) flist.head
    else if (flist.head.falsep) globalsig.bool_false
    else if (flist.head.truep) formulafct.mk_t_f_conjunction_h(flist.tail)
    else {
      val res = formulafct.mk_t_f_conjunction_h(flist.tail)
      if (res.falsep) res else if (res.truep) flist.head else FormulaPattern.Con(flist.head, res)
    }

  def mk_t_f_conjunction(flist: List[Expr]): Expr =
    if (flist.isEmpty) globalsig.bool_true else formulafct.mk_t_f_conjunction_h(flist)

  def mk_t_f_disjunction_h(flist: List[Expr]): Expr =
    // Dual of the conjunction case: a true head wins at once, a false head is dropped.
    if (flist.tail.isEmpty) flist.head
    else if (flist.head.truep) globalsig.bool_true
    else if (flist.head.falsep) formulafct.mk_t_f_disjunction_h(flist.tail)
    else {
      val res = formulafct.mk_t_f_disjunction_h(flist.tail)
      if (res.truep) res else if (res.falsep) flist.head else FormulaPattern.Dis(flist.head, res)
    }

  def mk_t_f_disjunction(flist: List[Expr]): Expr =
    if (flist.isEmpty) globalsig.bool_false else formulafct.mk_t_f_disjunction_h(flist)

  def get_pl_fmas(flist: List[Expr]): List[Expr] =
    if (flist.isEmpty) Nil
    else if (flist.head.is_pl_fma) flist.head :: formulafct.get_pl_fmas(flist.tail)
    else formulafct.get_pl_fmas(flist.tail)

  def mk_t_f_neg(phi: Expr): Expr =
    if (phi.truep) globalsig.bool_false
    else if (phi.falsep) globalsig.bool_true else phi.negate

  // Takes a list of variables compvars, an expression part-of-post of the form,
  // and one of the shape v = t, or t = v, or a conjunction of these and searches for
  // valuations of the compvars in the equations;
  // if a problem occurs then it fails.
  def get_values_for_vars_h(comp_vars: List[Xov],
                            part_of_phi: Expr,
                            forbidden_vars: List[Xov],
                            resultlist: List[Option[Expr]]): List[Option[Expr]] =
    // resultlist has one slot per comp_vars entry, None until bound. A conjunction binds from its
    // left formula first and threads that result into the right. Any formula that is not an
    // equation fails.
    if (part_of_phi.truep) resultlist
    else if (part_of_phi.conp)
      formulafct.get_values_for_vars_h(comp_vars,
                                       part_of_phi.fma2,
                                       forbidden_vars,
                                       formulafct.get_values_for_vars_h(comp_vars,
                                                                        part_of_phi.fma1,
                                                                        forbidden_vars,
                                                                        resultlist))
    else if (!part_of_phi.equp) throw basicfuns.fail
    else {
      val lterm = part_of_phi.term1
      val rterm = part_of_phi.term2
      basicfuns.orl(
        () => {
          // The first alternative reads the equation as v = t, the second as t = v.
          if (lterm.xovp) {
            val pos   = comp_vars.indexOf(lterm.asInstanceOf[Xov]) + 1
            val term1 = rterm
            val varsterm =
              term1.variables_expr //here must hold that the variables do not occur in comp_vars and forbidden_vars
            // pos is 1-based; 0 means v is not in comp_vars. A slot that is already filled fails,
            // so a second equation for the same variable is rejected. So does a term that mentions
            // a forbidden or computed variable.
            if (pos == 0 || !resultlist(pos - 1).isEmpty ||
                !primitive.detintersection(varsterm, forbidden_vars).isEmpty ||
                !primitive.detintersection(varsterm, comp_vars).isEmpty) throw basicfuns.fail
            else basicfuns.set(pos, Some(term1), resultlist)
          } else throw basicfuns.fail
        },
        () => {
          if (rterm.xovp) {
            val pos   = comp_vars.indexOf(rterm.asInstanceOf[Xov]) + 1
            val term1 = lterm
            val varsterm =
              term1.variables_expr //here must hold that the variables do not occur in comp_vars and forbidden_vars
            if (pos == 0 || !resultlist(pos - 1).isEmpty ||
                !primitive.detintersection(varsterm, forbidden_vars).isEmpty ||
                !primitive.detintersection(varsterm, comp_vars).isEmpty) throw basicfuns.fail
            else basicfuns.set(pos, Some(term1), resultlist)
          } else throw basicfuns.fail
        }
      )
    }

  def get_values_for_vars(comp_vars: List[Xov],
                          phi: Expr,
                          forbidden_vars: List[Xov]): List[Expr] = {
    val res = formulafct.get_values_for_vars_h(comp_vars,
                                               phi,
                                               forbidden_vars,
                                               listfct.mk_list(comp_vars.length, None))
    // Every computed variable must receive a value, else fail. The result is aligned with
    // comp_vars.
    if (res.forall(x => !x.isEmpty)) res.map(_.get) else throw basicfuns.fail
  }

  // collects all formulas out of flist which are dependent on the input variables "vars"

  def get_input_fmas_h(flist: List[Expr], vars1: List[Xov]): List[Expr] =
    if (flist.isEmpty) Nil
    else {
      val phi = flist.head
      // Only calls are kept, and only when all variables of their value parameters lie within
      // vars1.
      if (!phi.is_call) formulafct.get_input_fmas_h(flist.tail, vars1)
      else {
        val progap = phi.prog.apl
        val invars = vars.vars_termlist(progap.avalueparams)
        //in vars1 there are only variables
        if (primitive.detdifference(invars, vars1).isEmpty) phi :: formulafct.get_input_fmas_h(flist.tail, vars1)
        else formulafct.get_input_fmas_h(flist.tail, vars1)
      }
    }

  def get_input_vars_of_fma_h(phi: Expr,
                              ins: List[Xov],
                              outs: List[Xov]): (List[Xov], List[Expr]) = {
    val afma = phi.fma
    if (afma.is_call) {
      val params = afma.prog.apl
      val invars = vars.vars_termlist(params.avalueparams)
      formulafct.get_input_vars_of_fma_h(afma,
                                         primitive.detunion(ins, primitive.detdifference(invars, outs)),
                                         primitive.detunion(params.avarparams.map(_.top_fctvar),
                                                            primitive.detdifference(outs, invars)))
    } else if (afma.is_con_eq) {
      val params = phi.prog.apl
      val vars_vals =
        variables.divide_vars(params.avarparams.map(_.top_fctvar),variables.get_con_eq_vars(afma))
      val vali = vars_vals._1._2
      (ins, vali)
    } else (ins, outs)
  }

  def get_input_vars_h(flist: List[Expr],
                       invars: List[Xov],
                       outvars: List[Expr]): List[Xov] =
    if (flist.isEmpty) invars
    else if (flist.head.is_call) {
      val phi      = flist.head
      val phiprog  = phi.prog
      val params   = phiprog.apl
      // A later call's inputs count as new inputs only when no earlier call produced them. Inputs
      // produced by this call are removed from the accumulated ones.
      val res_vars = formulafct.get_input_vars_of_fma_h(phi, vars.vars_termlist(params.avalueparams), params.avarparams.map(_.top_fctvar))
      val new_invars = res_vars._1
      val new_outvars = res_vars._2
      formulafct.get_input_vars_h(flist.tail,
                                  primitive.detunion(
                                    basicfuns
                                      .el2xl(primitive.detdifference(invars, new_outvars)),
                                    basicfuns.el2xl(primitive.detdifference(new_invars, outvars))),
                                  primitive.detunion(outvars, new_outvars))
    } else formulafct.get_input_vars_h(flist.tail, invars, outvars)

  //yields the list of input_vars and optimized formulas which are only dependent on this input values

  def get_input_vars(flist: List[Expr]): (List[Xov], List[Expr]) = {
    val invars = formulafct.get_input_vars_h(flist, Nil, Nil)
    // Input variables are computed over all formulas before the formulas depending only on them
    // are selected.
    val infmas = formulafct.get_input_fmas_h(flist, invars)
    val res    = (invars, infmas)
    res
  }

  // Munge all positions of posses out of vals (numbering starts at 1).

  def remove_posses[A](pos: Int, vals: List[A], posses: List[Int]): List[A] =
    // pos is the 1-based position of vals.head; callers start with 1.
    if (vals.isEmpty) Nil
    else if (posses.contains(pos)) formulafct.remove_posses(pos + 1, vals.tail, posses)
    else vals.head :: formulafct.remove_posses(pos + 1, vals.tail, posses)

  def get_ind_var_h(pos: Int, form_pl: List[Expr], vals: List[Expr]): List[Int] =
    // Skips positions whose actual value is a non-variable constant or numeral, or a one-argument
    // term applied to the formal parameter at that position. All other positions are returned,
    // 1-based. vals must be at least as long as form_pl.
    if (form_pl.isEmpty) Nil
    else if (!vals.head.varp &&
        (vals.head.constp || vals.head.numeralp ||
        vals.head.termlist.length == 1 && form_pl.head == vals.head.termlist.head))
      formulafct.get_ind_var_h(pos + 1, form_pl.tail, vals.tail)
    else pos :: formulafct.get_ind_var_h(pos + 1, form_pl.tail, vals.tail)

  def get_induction_var_h2(form_pl: List[Expr],
                           calls: List[Prog],
                           res: List[Int]): List[Int] =
    if (calls.isEmpty) res
    else {
      val list =
        if (calls.head.bcallp) calls.head.cxp :: calls.head.apl.avalueparams
        else calls.head.apl.avalueparams
      formulafct.get_induction_var_h2(form_pl,
                                      calls.tail,
                                      primitive.detunion(res, formulafct.get_ind_var_h(1, form_pl, list)))
    }

  // collects all input vars of procs in phi which are actual proc params when calling
  // in phi, but fp vars when calling in proc body

  def get_induction_var_h(phi: Expr, invars: List[Xov], declli: List[Procdecl]): List[Xov] =
    // Any failure, for example phi not being a call or no declaration found, yields Nil.
    basicfuns.orl(() => {
      val the_call   = phi.prog
      val n          = the_call.proc
      val pd         = progfct.get_procdecl_for_name_h(declli, n)
      val abstr      = pd.abstraction
      val body       = abstr.prog
      val calls      = body.get_calls.filter(call => n == call.proc)
      val f_pos      = formulafct.get_induction_var_h2(abstr.fpl.fvalueparams, calls, Nil)
      val vals       = the_call.apl.avalueparams
      // The positions are 1-based, hence x - 1. The result is invars minus the actual parameters
      // at those positions.
      val pos_vars   = f_pos.map(x => vals(x - 1))
      val input_vars = primitive.detdifference(invars, pos_vars)
      input_vars
    }, () => Nil)

  /** Takes a list of formulas, a list of less-predicates, and a list of size functions,
      * with corresponding argsorts, tries to devise good induction variables;
      * Returns one list, first containing terms, the function of which is to be used as
      * an induction variable measure, then variables, which are to be taken as the argument of one
      * of the size functions. The same variable should appear at most once.
     */
  def get_induction_variables(flist: List[Expr],
                              less_prds: List[Expr],
                              size_fcts: List[Expr],
                              declli: List[Procdecl]): List[Expr] = {
    val res = formulafct.get_input_vars(flist)
    //if for whatever reasons there is no input var, the the top-level programs are taken
    val invars = res._1
    val infmas =
      if (invars.isEmpty)
        // With no input variables, every call formula that is not a restriction formula is used.
        flist.filterNot(phi => phi.is_restriction_fma || !phi.is_call)
      else res._2.filterNot(_.is_restriction_fma)
    val res_vars = infmas.map(phi => formulafct.get_induction_var_h(phi, invars, declli))
    val ind_vars = listfct.mk_cut(res_vars)
    //now remove those which are not of good sort and apply the right sizefcts to each
    //var
    val prd_sorts  = less_prds.map(_.argtypes.head)
    val good_vars  = ind_vars.filter(vari => prd_sorts.contains(vari.typ))
    def f(vari: Xov, size_fct: Expr): Expr =
      // size_fct is applied only when its argument types are exactly the variable's type;
      // otherwise this fails.
      if (List(vari.typ) == (size_fct.argtypes)) exprconstrs.mkfctterm(size_fct, List(vari))
      else throw basicfuns.fail
    val good_terms = listfct.compare2(f, ind_vars, size_fcts)
    // Sized terms come first, then the plain variables of a good sort.
    good_terms ::: good_vars
  }

  // returns the position of the first fma in left_or_right (a seq) with a top-level con, dis

  def get_first_split(fmas: List[Expr], left_or_right: Fmaloc): Fmapos = {
    // Only the antecedent is searched; a right location always fails.
    if (left_or_right.rightlocp) throw basicfuns.fail
    val res = fmas.indexWhere(x => x.split_good_test) + 1
    // The position is 1-based; fails when no formula passes split_good_test.
    if (res == 0) throw basicfuns.fail else new Fmapos(left_or_right, res)
  }

  /** Checks if two list of formulas are similar (considering only pl fmas and theo calls)
      */
  def similar_fmas(fmas1: List[Expr], fmas2: List[Expr]): Boolean =
    // The comparison stops at the first pl formula or call in fmas1. A pl formula makes the rest
    // irrelevant; a call needs only a call to the same procedure at the head of fmas2. If fmas1
    // runs on past the end of fmas2 with other formulas, the result is false.
    if (fmas1.isEmpty) true
    else if (fmas1.head.is_pl_fma) true
    else if (fmas1.head.is_call)
      !fmas2.isEmpty && fmas2.head.is_call &&
        fmas1.head.prog.proc == fmas2.head.prog.proc
    else if (fmas2.isEmpty) false else similar_fmas(fmas1.tail, fmas2.tail)

  def similar_seq(seq1: Seq, seq2: Seq): Boolean =
    similar_fmas(seq1.ant.fmalist1, seq2.ant.fmalist1) &&
      similar_fmas(seq1.suc.fmalist1, seq2.suc.fmalist1)

  def similar_seqs(seqlist: List[Seq]): Boolean =
    // Only neighbouring pairs are compared.
    if (seqlist.isEmpty || seqlist.tail.isEmpty) true
    else formulafct.similar_seq(seqlist.head, seqlist(1)) && formulafct.similar_seqs(seqlist.tail)

  def mk_con_and_factor_out(tau1: Expr, tau2: Expr): Expr = {
    basicfuns.orl(
      () =>
        (
          if (tau1.negp && tau2.negp) {
            val ntau1 = tau1.fma
            val ntau2 = tau2.fma
            val tau1s = ntau1.split_conjunction
            val tau2s = ntau2.split_conjunction
            val split = listfct.divide_listsandcommons(tau1s, tau2s)
            val phi   = formulafct.mk_t_f_conjunction(split._2)
            formulafct.mk_t_f_neg(
              formulafct.mk_t_f_con(phi,
                                    formulafct.mk_t_f_dis(formulafct.mk_t_f_conjunction(split._1),
                                                          formulafct.mk_t_f_conjunction(split._3))))
          } else throw basicfuns.fail
        ),
      () =>
        formulafct.mk_t_f_conjunction(
          primitive.remove_duplicates(tau1.split_conjunction ::: tau2.split_conjunction))
    )
  }
}
