/*
 * Proof-search heuristics for sequents. Each h_ function inspects the antecedent and succedent
 * formula lists and picks an equation, propositional, quantifier or closing rule with its position
 * or argument. It hands that rule to heu_switch, or calls fail when nothing applies. Alternatives
 * are chained with orl, so the order of the arguments decides which rule wins when several apply.
 * Many heuristics act only on the head formula of a side, and choose a rotate rule when only a
 * later formula would qualify. The quantifier instantiation heuristics read per-goal info stored
 * under "preferant" and "quantinst" to drop instances already recorded and to prefer variables
 * seen before.
 */
package kiv.heuristic

import heuristicswitch.heu_switch
import kiv.expr.{Expr, Xov, free}
import kiv.instantiation.substitutionfct
import kiv.kivstate.Devinfo
import kiv.prakt.predlogic
import kiv.printer.prettyprint.lformat
import kiv.proof.{Goalinfo, Maingoaltype, Seq}
import kiv.proof.treeconstrs.{mkfl1, mkseq}
import kiv.rule.{Emptyarg, Fmapos, Fmaposarg, Leftloc, Newinserteqarg, Oktestres, Rightloc, Termarg}
import kiv.rule.predrules.{axiom_test, false_left_test, refl_right_test, true_right_test}
import kiv.util.basicfuns.{fail, orl}
import kiv.util.listfct.assocsnd
import kiv.util.{primitive, stringfuns}

import scala.annotation.tailrec

/* ++++++++++  various DIVERSE HEURISTICS  +++++++++++++++ */

object propheuristics {

  /**
   * Orders an equation as (term to replace, replacement). A variable is replaced unless it occurs
   * in the other side; then the other side is replaced by it. Otherwise a constant stays as the
   * replacement, a term is replaced by its own subterm, and the higher term is replaced. Examples:
   * f(y) = x gives (x, f(y)), and g(c) = c gives (g(c), c).
   */
  def select_var_term(the_eq : Expr) = {
    val tau = the_eq.term1
    val sigma = the_eq.term2
    if (tau.xovp) {
      if (sigma.xovp) {
        // x = x can eliminate nothing; fail here is not caught by h_insert_equation_try, so it
        // ends the whole insertion attempt, not just this equation.
        if (tau == sigma) fail
        else (tau,sigma)
      } else {
        // For x = f(x), x cannot be eliminated, so the compound side becomes the term to replace
        // and x the replacement.
        if (sigma.variables_expr.contains(tau.asInstanceOf[Xov]))
          (sigma,tau)
        else (tau,sigma)
      }
    } else if (sigma.xovp) {
      if (tau.variables_expr.contains(sigma.asInstanceOf[Xov])) (tau,sigma)
      else (sigma,tau)
    } else if (tau.constp) {
      (sigma,tau)
    } else if (sigma.constp) {
      (tau,sigma)
    } else if (tau.subtermp(sigma)) {
      (sigma,tau)
    } else if (sigma.subtermp(tau)) {
      (tau,sigma)
    } else {
      // fall back to comparing term heights, then the argument counts of the top function
      val term_tau = tau.term_height
      val term_sigma = sigma.term_height
      if (term_tau > term_sigma) (tau,sigma)
      else if (term_sigma > term_tau) (sigma,tau)
      else {
        // Equal heights: the side whose top function has fewer argument types is the one replaced,
        // and a tie keeps the equation's written orientation.
        val vars_tau = tau.fct.typ.typelist.length
        val vars_sigma = sigma.fct.typ.typelist.length
        if (vars_tau > vars_sigma) (sigma,tau)
        else if (vars_sigma > vars_tau) (tau,sigma)
        else (tau,sigma)
      }
    }
  }

  //all-eqs: all equations we can use, or can help to decide what equation to use.
  def h_insert_equation_try(all_eqs : List[Expr], ants : List[Expr], sucs : List[Expr],
                            seq : Seq,goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    // Equations are tried in list order; running out of them, including an empty list from the
    // start, fails.
    if (all_eqs.isEmpty) fail
    else {
      val the_eq = all_eqs.head

      //now we need to insert this equation into all other formulas of the sequent,
      //and drop the variable if it does not occur anywhere afterwards.
      val rest_fmas = primitive.remove_equal_once(the_eq,ants):::sucs
      // rest_fmas holds the antecedent minus one copy of the equation, then the whole succedent;
      // vt._1 is replaced by vt._2 throughout.
      val vt = select_var_term(the_eq)
      // A variable goes through the variable substitution over the list; a compound term is
      // replaced as a term in each formula separately.
      val new_fmas = if (vt._1.xovp) substitutionfct.subst_term(rest_fmas,vt._1.asInstanceOf[Xov],vt._2,Nil,Nil)._1 else rest_fmas.map(_.subst_term(vt._1,vt._2,Nil,Nil)._1)

      // An equation whose insertion changes no formula is skipped, so the rule is never proposed
      // without effect.
      if (new_fmas == rest_fmas)
        h_insert_equation_try(all_eqs.tail,ants,sucs,seq,goalinfo,devinfo)
      else {
        // dropp holds only when a variable was replaced and it no longer occurs free in any
        // rewritten formula, e.g. x = 3 with x appearing nowhere else.
        val dropp = vt._1.xovp && !free.free_exprlist(new_fmas).contains(vt._1.asInstanceOf[Xov])
        // rotatep marks that the equation is used right to left, e.g. f(y) = x where the variable
        // x on the right is the term replaced.
        val rotatep = vt._1 != the_eq.term1
        // the_eq was taken from the antecedent, so indexOf finds it; adding 1 gives the 1-based
        // position Fmapos expects.
        val pos = ants.indexOf(the_eq) + 1
        val arg = Newinserteqarg(Fmapos(Leftloc,pos),rotatep,dropp,Nil)
        heu_switch(Nil,false,true,"insert equation",arg,Oktestres,"insert equation",seq,goalinfo,devinfo)
      }
    }


  def h_insert_equation(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val ants = seq.ant.fmalist1
    // Only antecedent equations are candidates; with none, the heuristic fails at once.
    val eqs = ants.filter(_.eqp)
    if (eqs.isEmpty) fail
    else {
      val sucs = seq.suc.fmalist1

      //first we should insert equations of the form (fresh-variable = term).
      val var_re = primitive.divide((x: Expr) => x.term1.xovp && !x.term2.variables_expr.contains(x.term1.asInstanceOf[Xov]) ||
                      x.term2.xovp && !x.term1.variables_expr.contains(x.term2.asInstanceOf[Xov]),eqs)
      // divide separates equations that have a variable side not occurring in the other side, so
      // eliminating such a variable is tried before any other rewrite.
      val var_eqs = var_re._1
      val rest_eqs = var_re._2
      val all_eqs = var_eqs ::: rest_eqs
      h_insert_equation_try(all_eqs,ants,sucs,seq,goalinfo,devinfo)
    }
  }

  /**
   * Builds the rule name from the connective at the 1-based position and its side, e.g. a
   * disjunction at Leftloc 2 gives "disjunction left". A formula with any other top connective
   * fails.
   */
  def rulename_for_pos(fpos : Fmapos, seq : Seq) = {
    val (leftp,pos) = (fpos.theloc.leftlocp,fpos.thepos)
    val phi = if (leftp) seq.ant.fmalist1(pos-1) else seq.suc.fmalist1(pos-1)
    val ru = if (phi.conp) "conjunction"
    else if (phi.disp) "disjunction"
    else if (phi.impp) "implication"
    else if (phi.equivp) "equivalence"
    else if (phi.negp) "negation" else fail
    lformat("~A ~A",ru,if (leftp) "left" else "right")
  }

  /**
   * Finds the first branching formula: antecedent disjunctions, implications and equivalences are
   * searched before succedent conjunctions and equivalences. position_test yields a 1-based index,
   * or 0 for none.
   */
  def get_first_propsplit(seq : Seq) = {
    val pos = primitive.position_test((x: Expr) => x.disp || x.impp || x.equivp,seq.ant.fmalist1)
    if (pos == 0) {
      val pos1 = primitive.position_test((x: Expr) => x.conp || x.equivp,seq.suc.fmalist1)
      if (pos1 == 0) fail else Fmapos(Rightloc,pos1)
    } else Fmapos(Leftloc,pos)
  }

  def h_prop_split(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val pos = get_first_propsplit(seq)
    val rule_name = rulename_for_pos(pos,seq)
    heu_switch(Nil,false,true,rule_name, Fmaposarg(pos),Oktestres,"prop split",seq,goalinfo,devinfo)
  }

  /**
   * For an atom at taken from the antecedent, scans every antecedent formula before any succedent
   * one for a split where at can close a branch. Example: with at on the left, splitting at -> B
   * on the left yields a branch that must prove at. ano and sno are 1-based counters and must
   * start at 1.
   */
  @tailrec
  def find_smart_ant_cased_pos(at : Expr, ants : List[Expr], ano : Int, sucs : List[Expr], sno : Int) : Fmapos =
    // The unbraced nested if: an empty ants switches to scanning sucs, and only both lists empty
    // fails.
    if (ants.isEmpty) if (sucs.isEmpty) fail
    else {
      val phi = sucs.head
      if (phi.conp && (at == phi.fma1 || at == phi.fma2)) Fmapos(Rightloc,sno)
      else if (phi.equivp && (at == phi.fma1 || at == phi.fma2 ||
            phi.fma1.negp && at == phi.fma1.fma || phi.fma2.negp && at == phi.fma2.fma))
        Fmapos(Rightloc,sno)
      else find_smart_ant_cased_pos(at,ants,ano,sucs.tail,sno + 1)
    }
    else {
      val phi = ants.head
      // Left implications match with at as premise or negated at as conclusion; left disjunctions
      // match only through a negated disjunct.
      if (phi.impp && (at == phi.fma1 || (phi.fma2.negp && at == phi.fma2.fma)))
        Fmapos(Leftloc,ano)
      else if (phi.disp && ((phi.fma1.negp && at == phi.fma1.fma) || (phi.fma2.negp && at == phi.fma2.fma)))
        Fmapos(Leftloc,ano)
      else if (phi.equivp && (at == phi.fma1 || at == phi.fma2 ||
                              phi.fma1.negp && at == phi.fma1.fma || phi.fma2.negp && at == phi.fma2.fma))
        Fmapos(Leftloc,ano)
      else find_smart_ant_cased_pos(at,ants.tail,1 + ano, sucs, sno)
    }

  /**
   * Dual search for an atom from the succedent. It looks for left implications with negated at as
   * premise or at as conclusion, left disjunctions with at as a disjunct, and right conjunctions
   * with a negated at conjunct. Equivalences match either way on both sides.
   */
  @tailrec
  def find_smart_suc_cased_pos(at : Expr, ants : List[Expr], ano : Int, sucs : List[Expr], sno : Int) : Fmapos =
    if (ants.isEmpty) if (sucs.isEmpty) fail
    else {
      val phi = sucs.head
      if (phi.conp && ((phi.fma1.negp && at == phi.fma1.fma) ||
                      (phi.fma2.negp && at == phi.fma2.fma)))
        Fmapos(Rightloc,sno)
      else if (phi.equivp && (at == phi.fma1 || at == phi.fma2 ||
                              phi.fma1.negp && at == phi.fma1.fma || phi.fma2.negp && at == phi.fma2.fma))
        Fmapos(Rightloc,sno)
      else find_smart_suc_cased_pos(at,ants,ano,sucs.tail,sno + 1)
    }
    else {
      val phi = ants.head
      if (phi.impp && (phi.fma1.negp && at == phi.fma1.fma || at == phi.fma2))
        Fmapos(Leftloc,ano)
      else if (phi.disp && (at == phi.fma1 || at == phi.fma2))
        Fmapos(Leftloc,ano)
      else if (phi.equivp && (at == phi.fma1 || at == phi.fma2 ||
                              phi.fma1.negp && at == phi.fma1.fma || phi.fma2.negp && at == phi.fma2.fma))
        Fmapos(Leftloc,ano)
      else find_smart_suc_cased_pos(at,ants.tail,1 + ano, sucs, sno)
    }

  /**
   * Tries each atom in list order and returns the first position found. A failure for one atom
   * falls through to the next via orl, and an exhausted list fails.
   */
  def find_a_smart_cased_pos(ats : List[Expr], antep : Boolean,
                             ants : List[Expr], sucs : List[Expr]) : Fmapos =
    if (ats.isEmpty) fail else
    orl(
      if (antep) find_smart_ant_cased_pos(ats.head,ants,1, sucs,1)
      else find_smart_suc_cased_pos(ats.head,ants,1, sucs,1),
      find_a_smart_cased_pos(ats.tail,antep, ants, sucs))

  def h_basic_smart_case_distinction(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val (ants,sucs) = (seq.ant.fmalist1,seq.suc.fmalist1)
    // Only atomic formulas serve as case atoms; antecedent atoms are tried before succedent atoms.
    val (antats,sucats) = (ants.filter(_.atfmap),sucs.filter(_.atfmap))
    val pos = orl(find_a_smart_cased_pos(antats,true,ants,sucs),
                  find_a_smart_cased_pos(sucats,false,ants,sucs))
    val rule_name = rulename_for_pos(pos,seq)
    heu_switch(Nil,false,true,rule_name, Fmaposarg(pos),Oktestres,"smart basic case distinction",seq,goalinfo,devinfo)
  }

  /**
   * Runs four closing tests in fixed order and applies the rule of the first one that succeeds;
   * all four are reported under the heuristic name "axiom".
   */
  def h_axiom(seq : Seq,goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (axiom_test(seq,goalinfo,devinfo).oktestresp)
      heu_switch(Nil,false,false,"axiom",Emptyarg,Oktestres,"axiom",seq,goalinfo,devinfo)
    else if (false_left_test(seq,goalinfo,devinfo).oktestresp)
      heu_switch(Nil,false,false,"false left",Emptyarg,Oktestres,"axiom",seq,goalinfo,devinfo)
    else if (true_right_test(seq,goalinfo,devinfo).oktestresp)
      heu_switch(Nil,false,false,"true right",Emptyarg,Oktestres,"axiom",seq,goalinfo,devinfo)
    else if (refl_right_test(seq,goalinfo,devinfo).oktestresp)
      heu_switch(Nil,false,false,"reflexivity right",Emptyarg,Oktestres,"axiom",seq,goalinfo,devinfo)
    else fail

  def get_first_propsimp(seq : Seq) = {
    val pos = primitive.position_test((x: Expr) => x.negp || x.conp,seq.ant.fmalist1)
    if (pos == 0) {
      val pos1 = primitive.position_test((x: Expr) => x.negp || x.disp || x.impp,seq.suc.fmalist1)
      if (pos1 == 0) fail else Fmapos(Rightloc,pos1)
    } else Fmapos(Leftloc,pos)
  }

  def h_prop_simplification(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val pos = get_first_propsimp(seq)
    val rule_name = rulename_for_pos(pos,seq)
    heu_switch(Nil,false,true,rule_name, Fmaposarg(pos),Oktestres,"prop simplification",seq,goalinfo,devinfo)
  }

  /**
   * Closes only with formulas at the heads of the lists. When the closing formula sits further
   * back, a rotate rule is chosen instead. The check for false in the antecedent comes before
   * every succedent check.
   */
  def h_close_axiom(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = orl(
    if (seq.ant.fmalist1.isEmpty) fail
    else if (seq.ant.fmalist1.head.falsep) heu_switch(Nil,true,true,"false left axiom",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
    else if (seq.ant.fmalist1.tail.exists(_.falsep)) heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
    else fail, {
      // With the succedent head phi: equality to the antecedent head gives axiom, t = t gives
      // reflexivity, and true gives true right. If phi occurs later in the antecedent, rotate left
      // is chosen.
      if (seq.suc.fmalist1.isEmpty) fail
      else {
        val phi = seq.suc.fmalist1.head
        if (!seq.ant.fmalist1.isEmpty && phi == seq.ant.fmalist1.head) heu_switch(Nil,true,true,"axiom",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (phi.eqp && phi.term1 == phi.term2) heu_switch(Nil,true,true,"reflexivity axiom",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (phi.truep) heu_switch(Nil,true,true,"true right axiom",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (!seq.ant.fmalist1.isEmpty && seq.ant.fmalist1.tail.contains(phi)) heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (seq.suc.fmalist1.tail.exists(psi => psi.eqp && psi.term1 == psi.term2))
          // Rotate right is chosen when some later succedent formula could close the goal: a
          // reflexive equation, true, or, checked last, a formula also present in the antecedent.
          heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (seq.suc.fmalist1.tail.exists(_.truep))
          heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
        else if (primitive.detintersection(seq.ant.fmalist1,seq.suc.fmalist1.tail).isEmpty) fail
        else heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"close axiom",seq,goalinfo,devinfo)
      }
    })

  /**
   * Applies the non-branching succedent rules to the head formula. If the head matches none but a
   * later formula does, rotate right is chosen, and if neither holds it fails.
   */
  def h_propnonsplit_suc(seq : Seq,goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      if (phi.disp) heu_switch(Nil,true,true,"disjunction right",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else if (phi.impp) heu_switch(Nil,true,true,"implication right",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else if (phi.negp) heu_switch(Nil,true,true,"negation right",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else if (seq.suc.fmalist1.tail.exists(phu => phu.disp || phu.negp || phu.impp))
        heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Antecedent counterpart: conjunction and negation left on the head, otherwise rotate left when
   * a later conjunction or negation exists.
   */
  def h_propnonsplit_ant(seq : Seq,goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      if (phi.conp) heu_switch(Nil,true,true,"conjunction left",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else if (phi.negp) heu_switch(Nil,true,true,"negation left",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else if (seq.ant.fmalist1.tail.exists(psi => psi.conp || psi.negp))
        heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"prop nonsplit rotate",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Runs only on goals whose goaltype is not Maingoaltype and when usebasicrulesp is set;
   * antecedent rules are tried first.
   */
  def h_rotate_propnonsplit(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (goalinfo.goaltype != Maingoaltype && devinfo.devinfosysinfo.sysoptions.usebasicrulesp)
      orl(h_propnonsplit_ant(seq,goalinfo,devinfo),
          h_propnonsplit_suc(seq,goalinfo,devinfo))
    else fail

  /**
   * Branching succedent rules on the head formula: conjunction or equivalence right, else rotate
   * right when a later formula has either connective.
   */
  def h_propsplit_suc(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      if (phi.conp) heu_switch(Nil,true,true,"conjunction right",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else if (phi.equivp) heu_switch(Nil,true,true,"equivalence right",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else if (seq.suc.fmalist1.tail.exists(phu => phu.conp || phu.equivp))
        heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Branching antecedent rules on the head formula: disjunction, implication or equivalence left,
   * else rotate left toward a later one.
   */
  def h_propsplit_ant(seq : Seq,goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      if (phi.disp) heu_switch(Nil,true,true,"disjunction left",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else if (phi.impp) heu_switch(Nil,true,true,"implication left",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else if (phi.equivp) heu_switch(Nil,true,true,"equivalence left",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else if (seq.ant.fmalist1.tail.exists(psi => psi.disp || psi.impp || psi.equivp))
        heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"prop split rotate",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Same gate as the non-split version; splitleftfirstp decides whether antecedent or succedent
   * splits are tried first.
   */
  def h_rotate_propsplit(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val options = devinfo.devinfosysinfo.sysoptions
    if (goalinfo.goaltype != Maingoaltype && options.usebasicrulesp)
      if (options.splitleftfirstp)
        orl(h_propsplit_ant(seq,goalinfo,devinfo),
            h_propsplit_suc(seq,goalinfo,devinfo))
      else
        orl(h_propsplit_suc(seq,goalinfo,devinfo),
            h_propsplit_ant(seq,goalinfo,devinfo))
    else fail
  }

  /**
   * Unlike the head-based versions, takes the first existential anywhere in the antecedent, else
   * the first universal anywhere in the succedent, and passes its position. indexWhere gives -1
   * when absent, so adding 1 makes "none" 0; a match at index 2 gives position 3.
   */
  def h_anyquantdiscard(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val pos1 = seq.ant.fmalist1.indexWhere(_.exp) + 1
    // The succedent is searched only when the antecedent holds no existential.
    val pos2 = if (pos1 != 0) 0 else seq.suc.fmalist1.indexWhere(_.allp) + 1
    val (pos,rule) = if (pos1 != 0) (Fmapos(Leftloc,pos1),"exists left") else
      if (pos2 == 0) fail
      else (Fmapos(Rightloc,pos2),"all right")
    heu_switch(Nil,true,true,rule,Fmaposarg(pos),Oktestres,"discard quantifier",seq,goalinfo,devinfo)
  }

  /**
   * Head-based: position 1 is passed explicitly for all right, otherwise it rotates toward a later
   * universal.
   */
  def h_quantdiscard_suc(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      if (phi.allp) heu_switch(Nil,true,true,"all right",Fmaposarg(Fmapos(Rightloc,1)),Oktestres,"quant discard",seq,goalinfo,devinfo)
      else if (seq.suc.fmalist1.tail.exists(_.allp)) heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"quant discard",seq,goalinfo,devinfo)
      else fail
    }
  }

  def h_quantdiscard_ant(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      if (phi.exp) heu_switch(Nil,true,true,"exists left",Fmaposarg(Fmapos(Leftloc,1)),Oktestres,"quant discard",seq,goalinfo,devinfo)
      else if (seq.ant.fmalist1.tail.exists(_.exp)) heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"quant discard",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Gated like the other basic-rule heuristics, trying antecedent existentials before succedent
   * universals.
   */
  def h_quantdiscard(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val options = devinfo.devinfosysinfo.sysoptions
    if (goalinfo.goaltype != Maingoaltype && options.usebasicrulesp)
      orl(h_quantdiscard_ant(seq,goalinfo,devinfo),
          h_quantdiscard_suc(seq,goalinfo,devinfo))
    else fail
  }

  /**
   * Targets succedent existentials whose variable list length is not 1; single-variable ones are
   * left to the instantiation heuristics below.
   */
  def h_quantsplit_suc(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      if (phi.exp && 1 != phi.vl.varlist1.length)
        heu_switch(Nil,true,true,"exists right split",Emptyarg,Oktestres,"quant split",seq,goalinfo,devinfo)
      else if (seq.suc.fmalist1.tail.exists(psi => psi.exp && 1 != psi.vl.varlist1.length))
        heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"quant split",seq,goalinfo,devinfo)
      else fail
    }
  }

  def h_quantsplit_ant(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      if (phi.allp && 1 != phi.vl.varlist1.length)
        heu_switch(Nil,true,true,"all left split",Emptyarg,Oktestres,"quant split",seq,goalinfo,devinfo)
      else if (seq.ant.fmalist1.tail.exists(psi => psi.allp && 1 != psi.vl.varlist1.length))
        heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"quantinst",seq,goalinfo,devinfo)
      else fail
    }
  }

  /**
   * Gated like the others; the antecedent is tried first.
   */
  def h_quantsplit(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val options = devinfo.devinfosysinfo.sysoptions
    if (goalinfo.goaltype != Maingoaltype && options.usebasicrulesp)
      orl(h_quantsplit_ant(seq,goalinfo,devinfo),
          h_quantsplit_suc(seq,goalinfo,devinfo))
    else fail
  }

  /**
   * Scans taus and keeps the candidate whose printed form has the shortest digit string; on equal
   * length the lexicographically smaller one wins, and earlier candidates win ties. Example: x12,
   * x3, x07 give "12", "3", "07", so x3 replaces x12, x07 loses on length, and the result is x3.
   */
  def thebest_h[A](seltau : A, seltaunumstring : String, taus : List[A]) : A =
   if (taus.isEmpty) seltau
   else {
     val newnumstring = stringfuns.keep_chars(lformat("~A",taus.head),"0123456789")
     // Read through the negations: a longer string is skipped, an equal-length string replaces
     // only if strictly smaller, and a shorter one replaces.
     if (!(newnumstring.length < seltaunumstring.length))
       if (!(newnumstring.length == seltaunumstring.length))
         thebest_h(seltau, seltaunumstring, taus.tail)
       else if (!(newnumstring < seltaunumstring))
         thebest_h(seltau,seltaunumstring, taus.tail)
       else if (seltaunumstring == "") taus.head
       else thebest_h(taus.head,newnumstring,taus.tail)
     else if (seltaunumstring == "") taus.head
     else thebest_h(taus.head,newnumstring,taus.tail)
   }

  /**
   * Prefers the first candidate that is not a variable and falls back to the digit comparison
   * otherwise. A first candidate with no digits is taken at once. Callers pass only non-empty
   * lists.
   */
  def thebest_var(taus : List[Expr]) : Expr =
    orl(primitive.find((tau : Expr) => !tau.xovp, taus), {
        val seltaunumstring = stringfuns.keep_chars(lformat("~A",taus.head),"0123456789")
        if (seltaunumstring == "") taus.head
        else thebest_h(taus.head,seltaunumstring,taus.tail)
      })

  /**
   * Instances for phi not yet recorded: oldtaus are the first terms of each instance list stored
   * for phi, or Nil when none is stored. newtaus come from the instance check run on a copy of the
   * sequent with phi moved to the front of its side. The result is newtaus._2 minus oldtaus.
   */
  def comp_insts(phi : Expr, seq : Seq, locheuinfo : List[(Expr,List[List[Expr]])]) : List[Expr] = {
    val oldtaus = orl(assocsnd(phi,locheuinfo).map(_.head),
                      Nil)
    val newtaus = if (phi.allp)
                    predlogic.gall_l_check(mkseq(mkfl1(phi::primitive.remove_equal_once(phi,seq.ant.fmalist1)),seq.suc))
                  else
                    predlogic.gex_r_check(mkseq(seq.ant,mkfl1(phi::primitive.remove_equal_once(phi,seq.suc.fmalist1))))
    primitive.detdifference(newtaus._2,oldtaus)
  }

  /**
   * Like h_quantinst_suc, but keeps only candidates inside vs and fails on an empty vs. The rotate
   * test recomputes comp_insts for each later single-variable existential.
   */
  def h_quantinst_suc_restr(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                            locheuinfo : List[(Expr,List[List[Expr]])], vs : List[Expr]) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty || vs.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      val taus = if (phi.exp && 1 == phi.vl.varlist1.length)
                   primitive.detintersection(comp_insts(phi,seq,locheuinfo),vs)
                 else Nil
      if (taus.isEmpty) {
        if (seq.suc.fmalist1.tail.exists(psi => psi.exp && 1 == psi.vl.varlist1.length &&
                                               !primitive.detintersection(vs,comp_insts(psi,seq,locheuinfo)).isEmpty))
          heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"quant inst",seq,goalinfo,devinfo)
        else fail
      } else heu_switch(Nil,true,true,"exists right onevar",Termarg(thebest_var(taus)),Oktestres,"quant inst",seq,goalinfo,devinfo)
    }
   }

  /**
   * Antecedent counterpart for single-variable universals restricted to vs, choosing all left
   * onevar or rotate left.
   */
  def h_quantinst_ant_restr(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                            locheuinfo : List[(Expr,List[List[Expr]])], vs : List[Expr]) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty || vs.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      val taus = if (phi.allp && 1 == phi.vl.varlist1.length)
                   primitive.detintersection(vs,comp_insts(phi,seq,locheuinfo))
                 else Nil
      if (taus.isEmpty) {
        if (seq.ant.fmalist1.tail.exists(psi => psi.allp && 1 == psi.vl.varlist1.length &&
                                               !primitive.detintersection(vs,comp_insts(psi,seq,locheuinfo)).isEmpty))
          heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"quant inst",seq,goalinfo,devinfo)
        else fail
      } else heu_switch(Nil,true,true,"all left onevar",Termarg(thebest_var(taus)),Oktestres,"quant inst",seq,goalinfo,devinfo)
    }
  }

  /**
   * Unrestricted: any fresh candidate for a single-variable head existential is instantiated with
   * thebest_var; otherwise it rotates right if a later such formula has candidates.
   */
  def h_quantinst_suc(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                      locheuinfo : List[(Expr,List[List[Expr]])]) : Devinfo = {
    if (seq.suc.fmalist1.isEmpty) fail
    else {
      val phi = seq.suc.fmalist1.head
      val taus = if (phi.exp && 1 == phi.vl.varlist1.length)
                   comp_insts(phi,seq,locheuinfo) else Nil
      if (taus.isEmpty) {
        if (seq.suc.fmalist1.tail.exists(psi => psi.exp && 1 == psi.vl.varlist1.length &&
                                               !comp_insts(psi,seq,locheuinfo).isEmpty))
          heu_switch(Nil,true,true,"rotate right",Emptyarg,Oktestres,"quant inst",seq,goalinfo,devinfo)
        else fail
      } else heu_switch(Nil,true,true,"exists right onevar",Termarg(thebest_var(taus)),Oktestres,"quant inst",seq,goalinfo,devinfo)
    }
  }

  /**
   * Antecedent counterpart for single-variable universals, without a restriction on candidates.
   */
  def h_quantinst_ant(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                      locheuinfo : List[(Expr,List[List[Expr]])]) : Devinfo = {
    if (seq.ant.fmalist1.isEmpty) fail
    else {
      val phi = seq.ant.fmalist1.head
      val taus = if (phi.allp && 1 == phi.vl.varlist1.length)
                   comp_insts(phi,seq,locheuinfo) else Nil
      if (taus.isEmpty) {
        if (seq.ant.fmalist1.tail.exists(psi => psi.allp && 1 == psi.vl.varlist1.length &&
                                               !comp_insts(psi,seq,locheuinfo).isEmpty))
          heu_switch(Nil,true,true,"rotate left",Emptyarg,Oktestres,"quant inst",seq,goalinfo,devinfo)
        else fail
      } else heu_switch(Nil,true,true,"all left onevar",Termarg(thebest_var(taus)),Oktestres,"quant inst",seq,goalinfo,devinfo)
    }
  }

  /**
   * preferant defaults to true and the quantinst info to Nil when the goal has none. There are six
   * attempts in order: candidates among oldvars, then among the sequent's free variables, then
   * unrestricted. The preferred side is tried first at each level.
   */
  def h_quantinst(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val options = devinfo.devinfosysinfo.sysoptions
    if (goalinfo.goaltype != Maingoaltype && options.usebasicrulesp) {
      val preferantp = orl(goalinfo.get_goal_heuristic_info("preferant").theflag, true)
      val locheuinfo = orl(goalinfo.get_goal_heuristic_info("quantinst").thelquantinfo, Nil)
      // oldvars is the detunion over the first stored instance list of each entry; each entry must
      // hold at least one list, since head is taken.
      val oldvars = locheuinfo.foldLeft(Nil : List[Expr])((vs, x) => primitive.detunion(vs, x._2.head))
      val freev = seq.free
      if (preferantp)
        orl(h_quantinst_ant_restr(seq, goalinfo, devinfo,locheuinfo,oldvars),
            h_quantinst_suc_restr(seq,goalinfo,devinfo,locheuinfo,oldvars),
            h_quantinst_ant_restr(seq, goalinfo, devinfo,locheuinfo,freev),
            h_quantinst_suc_restr(seq,goalinfo,devinfo,locheuinfo,freev),
            h_quantinst_ant(seq, goalinfo, devinfo,locheuinfo),
            h_quantinst_suc(seq,goalinfo,devinfo,locheuinfo))
      else  orl(h_quantinst_suc_restr(seq,goalinfo,devinfo,locheuinfo,oldvars),
                h_quantinst_ant_restr(seq, goalinfo, devinfo,locheuinfo,oldvars),
                h_quantinst_suc_restr(seq,goalinfo,devinfo,locheuinfo,freev),
                h_quantinst_ant_restr(seq, goalinfo, devinfo,locheuinfo,freev),
                h_quantinst_suc(seq,goalinfo,devinfo,locheuinfo),
                h_quantinst_ant(seq, goalinfo, devinfo,locheuinfo))
    } else fail
  }

}
