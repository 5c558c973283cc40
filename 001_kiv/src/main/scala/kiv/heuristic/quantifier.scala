package kiv.heuristic

import kiv.basic._
import kiv.expr.{Expr, Xov, free}
import kiv.gui.outputfunctions
import kiv.instantiation._
import kiv.kivstate.Devinfo
import kiv.printer.prettyprint
import kiv.proof._
import kiv.rule._
import kiv.signature._
import kiv.util._

object quantifier {

  type Posfmalist = List[(Int,Expr)]

  /* given a list of fmas f1, ..., fx
     return all (i, fi) such that
            fi is an all_p-fma and
            fi is not the indhyp
   */

  def get_all_left_pos_fmas_h(pos : Int, fmalist : List[Expr], indhyp : Expr) : List[(Int, Expr)] =
    // Positions are 1-based and follow list order; the first formula gets pos, each later one
    // 1+pos.
    if (fmalist.isEmpty) Nil
    else {
      val firstfma = fmalist.head
      val rest_all_left = get_all_left_pos_fmas_h(1+pos, fmalist.tail, indhyp)
      // The induction hypothesis is skipped even if it is an all-formula. With no hypothesis,
      // indhyp is bool_true, so no all-formula is excluded.
      if (firstfma.allp && firstfma != indhyp) (pos, firstfma)::rest_all_left
      else rest_all_left
    }

  def get_all_left_pos_fmas(fmalist : List[Expr], indhyp : Expr) : List[(Int, Expr)] =
    get_all_left_pos_fmas_h(1, fmalist, indhyp)

  /* given a list of fmas f1, ..., fx
   return all (i, fi) such that
   fi is an ex_p-fma
   */

  def get_ex_right_pos_fmas_h(pos : Int, fmalist : List[Expr]) : List[(Int, Expr)] =
    if (fmalist.isEmpty) Nil
    else {
      val firstfma = fmalist.head
      val rest_ex_right = get_ex_right_pos_fmas_h(1+pos, fmalist.tail)
      if (firstfma.exp) (pos, firstfma)::rest_ex_right
      else rest_ex_right
    }

  def get_ex_right_pos_fmas(fmalist : List[Expr]) : List[(Int, Expr)] =
    get_ex_right_pos_fmas_h(1, fmalist)

  /* given a list of fmas whith their substs
   [(fma1, [subst1,...,substl]),... , ((fma_k, subst_k], [subst1,...,substm]))]
   chose the fma with the best subst
   */
  
  def chose_best_fma_subst[A](fmasandsubsts : List[(A, List[Substres])]) : (A, List[Substres]) = {
    // The head call throws on an empty list, so callers must pass at least one entry, each with a
    // non-empty subst list.
    val best_subst = quantinst.chose_best_subst(fmasandsubsts.head._2)
    if (fmasandsubsts.tail.isEmpty) (fmasandsubsts.head._1, List(best_subst))
    else {
      val best_fma_subst = chose_best_fma_subst(fmasandsubsts.tail)
      // A smaller count of unmatched formulas wins. Because the test is strict, a tie keeps the
      // candidate found later in the list.
      if (best_subst.notmatchedfmas.head._2 < best_fma_subst._2.head.notmatchedfmas.head._2) (fmasandsubsts.head._1, List(best_subst))
      else best_fma_subst
    }
  }
  

  /* Ask which FMA should be the next quantified fma if several choices are offered
     (first component) and also the substitution (second component).
   */

  def ask_fma_subst(fmasandsubsts : List[((Int, Expr), List[Substres])]) : ((Int, Expr), List[Substres]) = {
    // An empty list fails the heuristic instead of showing an empty dialog.
    if (fmasandsubsts.isEmpty) throw basicfuns.fail
    val fmaandsubsts =
      // With a single candidate no formula dialog is shown, but the substitution dialog below
      // still is.
      if (fmasandsubsts.tail.isEmpty) fmasandsubsts.head
      else {
        val buttons = fmasandsubsts.map(x => prettyprint.lformat("~A", x._1._2))
        val lbl = "Found instantiations for the following quantified FORMULAS.\n" +
          "Chose one to apply `all-left'- or `ex-right'-rule."
        val choice = outputfunctions.print_buttonlist("Select Quantifier", lbl, buttons)
        // The button choice is 1-based, so 1 is subtracted to index the list.
        val chosed = fmasandsubsts(choice._1 - 1)
        (chosed._1, chosed._2)
      }
    val buttons = fmaandsubsts._2.map(x => prettyprint.lformat("~A", x.substreslist))
    val lbl = prettyprint.lformat("~A ~A", "Choose a SUBSTITUTION for the formula ", fmaandsubsts._1._1)
    val choice = outputfunctions.print_buttonlist("Quantifier", lbl, buttons)
    val chosed = fmaandsubsts._2(choice._1 - 1)
    (fmaandsubsts._1, List(chosed))
  }

  def init_h_quantor(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    val goalinfo = devinfo.devinfogoalinfo
    val mbase = devinfo.devinfobase
    val datas = sysinfo.sysdatas
    val sbases = datas.speclemmabases
    val newgoalinfo =
      // An existing quantinst entry is kept unchanged. Only when the lookup throws is an empty
      // Lquantinfo stored.
      basicfuns.orl (() => {val dummy = goalinfo.get_goal_heuristic_info("quantinst")
                        goalinfo},
                     () => goalinfo.set_goal_heuristic_info("quantinst", new Lquantinfo(Nil)))
    devinfo.adjust_goalinfo(newgoalinfo)
  }
  
  /**
   * Returns the number formed by the trailing digits of the variable name. A name without trailing
   * digits gives 0.
   */
  def endnumber(x : Xov) : Int = {
    val na = x.xovsym.name
    val len = na.length
    val pfxlen = stringfuns.string_right_trim("0123456789", na).length
    // If pfxlen equals len, nothing was trimmed and there is no number to parse.
    if (pfxlen < len) na.substring(pfxlen, len).toInt else 0
  }
    

  def h_quantor_all(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo, quantortyp : Heutype):Devinfo = {

    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    val selvt = sysinfo.sysdatas.datasimp.selvt
    val options = sysinfo.sysoptions
    val easyrules = simpstuff.deasyrules

    // With no stored quantinst info, substitutions are computed with an empty history.
    val substinfo = basicfuns.orl(() => goalinfo.get_goal_heuristic_info("quantinst").thelquantinfo,
                                  () => Nil)

    val antfmas = seq.ant.fmalist1
    val sucfmas = seq.suc.fmalist1

    val indhyp : Expr =
      // Outside an induction, bool_true stands in; it is never an all-formula, so nothing is
      // filtered out.
      if (goalinfo.indhypp) seq.get_indhyp(goalinfo)
      else globalsig.bool_true

    val ex_right_fmas = get_ex_right_pos_fmas(sucfmas)
    /* if there exist an ex in the succ we do ex_rigt first, otherwise we check all_left */
    val all_left_fmas : Posfmalist = get_all_left_pos_fmas(antfmas, indhyp)

    val ex_right_res = seq.get_ex_right_substitutions_plus(ex_right_fmas, simpstuff, options, easyrules, substinfo,
                                                              quantortyp)

    val all_left_res =
      // If an ex-right formula already closes the goal, the all-left substitutions are not
      // computed at all.
      if (ex_right_res._2) (Nil, false) 
      else seq.get_all_left_substitutions_plus(all_left_fmas, simpstuff, options, easyrules, substinfo, quantortyp)

    val results : List[(((Int, Expr), List[Substres]), Int)] = ex_right_res._1 ::: all_left_res._1

    val allvars = seq.variables

    /* 
     Three cases to consider Automatic, Interactive and Closing
     a) Automatic: a1) If an existing ex_right can be directly closed by an easy rule
                      it will directly instantiated.
                   a2) If an existing all_left formula can be instantiated s.t., that the resulting
                      sequent can directly be closed by an easy rule then choose this instantiation.
                   a3) Otherwise use the best subst among the results with a value of at most 4,
                       failing if an instantiated variable ends in a number above 30.
     b) Closing: as a1) and a2), otherwise fail.
     c) Interactive: as a1) and a2), otherwise the user chooses the formula and the substitution.
     */

    val fmaandsubst : ((Int, Expr), List[Substres]) = quantortyp match { 
      case Heuautomatictype =>
        if (ex_right_res._2) ex_right_res._1.head._1
        else 
          if (all_left_res._2) all_left_res._1.head._1
          else {
            if (results.isEmpty) throw basicfuns.fail
            // Only results whose value is at most 4 stay candidates, for example 4 but not 5.
            val results0 = primitive.fsts(results.filterNot(_._2 > 4))
            if (results0.isEmpty) throw basicfuns.fail
            val res = chose_best_fma_subst(results0)
            val tl = res._2.head.substreslist.sutermlist
            val vs = free.free_exprlist(tl)
            // This fails if any free variable of the chosen terms ends in a number above 30. For
            // example, x31 fails and x30 passes.
            if (vs.exists(x => endnumber(x) > 30)) throw basicfuns.fail		/* termination heuristic */
            res
          }
      case Heuclosingtype =>
        if (ex_right_res._2) ex_right_res._1.head._1
        else if (all_left_res._2) all_left_res._1.head._1
        else throw basicfuns.fail
      case Heuinteractivetype =>
        if (ex_right_res._2) ex_right_res._1.head._1
        else 
          if (all_left_res._2) all_left_res._1.head._1
          else ask_fma_subst(primitive.fsts(ex_right_res._1) ::: primitive.fsts(all_left_res._1))
      // Any other heuristic type is rejected.
      case _ => throw new Brancherror
    }

    val pos = fmaandsubst._1._1

    val formula = fmaandsubst._1._2

    val vars = formula.vl.varlist1
    val substl = fmaandsubst._2.head.substreslist

    val terms = substitutionfct.get_ordered_terms(vars, substl)

    val s = if (fmaandsubst._1._2.allp) "all left"
            else "exists right"

    // An all-formula is instantiated on the left, anything else on the right, matching the rule
    // name in s.
    val exrarg = Exrarg(Fmapos(if (fmaandsubst._1._2.allp) Leftloc else Rightloc, pos),
                        Quanttermlist(terms))

    heuristicswitch.heu_switch(Nil, true, true,
                               s,
                               exrarg,
                               Oktestres,
                               quantortyp match {
                                 case Heuautomatictype => "quantifier"
                                 case Heuclosingtype => "quantifier closing"
                                 case Heuinteractivetype => "quantifier interactive"
                                 case _ => throw new Brancherror},
                               seq, goalinfo, devinfo)

  }

  def h_quantor(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo = 
    h_quantor_all(seq, goalinfo, devinfo, Heuautomatictype)

  def h_quantor_interactive(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo = 
    h_quantor_all(seq, goalinfo, devinfo, Heuinteractivetype)

  def h_quantor_closing(seq:Seq, goalinfo:Goalinfo, devinfo:Devinfo):Devinfo = 
    h_quantor_all(seq, goalinfo, devinfo, Heuclosingtype)

}
