/*
 * Picks an induction step for a proof goal and passes it to heuristicswitch.heu_switch; throwing
 * basicfuns.fail means the heuristic does not apply. If the goal's "induction" heuristic flag is
 * set, it looks for a procedure call whose value parameters contain the single free variable of
 * the induction hypothesis, and proposes a "call right" or "call left" step at that formula.
 * Otherwise it collects less predicates and size functions from the specification lemma bases and
 * proposes standard induction on the first candidate. get_induction_variables_pl supplies the
 * candidates for goals that are not main goals.
 */
package kiv.heuristic

import kiv.expr._
import kiv.lemmabase.{basicfuns => _, _}

import kiv.prog._
import kiv.proof._
import kiv.rule._
import kiv.signature._
import kiv.util._
import kiv.proofreuse._

import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}

object induction {

  def h_induction(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (basicfuns.orl(() => goalinfo.get_goal_heuristic_info("induction").theflag, () => false))
    {
      // Fails on anything but a main goal, and when any recorded call info on either side has a
      // mode with non-empty mvarparams.
      if (goalinfo.goaltype != Maingoaltype ||
        goalinfo.antfmainfos.exists(f => f.callinfos.exists(c => !c.callname.mode.mvarparams.isEmpty)) ||
        goalinfo.sucfmainfos.exists(f => f.callinfos.exists(c => !c.callname.mode.mvarparams.isEmpty))
      )
        throw basicfuns.fail;
      if (!goalinfo.indhypp) throw basicfuns.fail;
      val ind_hyp               = seq.get_indhyp(goalinfo)
      val ind_vars              = ind_hyp.free
      // The hypothesis must have exactly one free variable; with two, such as x and n, the
      // heuristic fails.
      if (1 != ind_vars.length) throw basicfuns.fail
      val ind_var               = ind_vars.head.asInstanceOf[Xov]

      val ant1                     = primitive.enumerate(seq.ant.fmalist1)
      val suc1                     = primitive.enumerate(seq.suc.fmalist1)
      // Pairs each formula with its position, its call infos and its dontconsider flag. Succedent
      // entries come first, so a qualifying succedent call becomes the head before any antecedent
      // one.
      val fmas                     = primitive.mapcar2[(Int,Expr),Fmainfo,(Expr,Fmapos,List[Callinfo], Boolean)]((x,finfo) => (x._2,new Fmapos(Rightloc,x._1),finfo.callinfos,finfo.dontconsider), suc1,
        goalinfo.sucfmainfos) ::: primitive.mapcar2[(Int,Expr),Fmainfo,(Expr,Fmapos,List[Callinfo],Boolean)]((x,finfo) => (x._2,new Fmapos(Leftloc,x._1),finfo.callinfos, finfo.dontconsider),ant1, goalinfo.antfmainfos)
      // calls without call infos whose value parameters contain the induction variable
      val calls =
         // Entries that are not calls, are marked dontconsider, already have call infos, or lack
         // ind_var among their value parameters throw fail and are dropped.
         primitive.mapremove[(Expr,Fmapos,List[Callinfo],Boolean),(Prog,Fmapos)]({case x if x._1.is_call && !x._4
                                      => x._1.prog match {case c if x._3.isEmpty &&
                                                vars.vars_termlist(c.apl.avalueparams).contains(ind_var)
                                                => (c,x._2); case _ => throw basicfuns.fail}
                                case _ => throw basicfuns.fail}, fmas)
      if (calls.isEmpty) throw basicfuns.fail

      // on the left, prefer a call whose first var parameter is not boolean
      val pa = if (calls.head._2.theloc.rightlocp) ("call right", new Fmaposarg(calls.head._2))
      else {
        // Reached only when the head is on the left, which means no succedent call qualified, so
        // every entry here is an antecedent call.
        val calls1 = calls.filterNot(x => x._1.apl.avarparams.isEmpty || globalsig.bool_sort == x._1.apl.avarparams.head.typ)
        if (calls1.isEmpty) ("call left", new Fmaposarg(calls.head._2))
        else ("call left", new Fmaposarg(calls1.head._2))
      }

      heuristicswitch.heu_switch(List(), true, true, pa._1,pa._2, Oktestres, "induction", seq, goalinfo, devinfo)
    }
  else {
      val sysinfo               = devinfo.devinfosysinfo
      val specbases             = sysinfo.sysdatas.speclemmabases
      val all_procdecls         = (sysinfo.sysdatas.speclemmabasesdecls:::devinfo.devinfobase.thedecllemmas).map(x => x.thedecllemma)
      val less_preds            = SpeclemmabasesList.toSpeclemmabasesList(specbases).lprds_of_specbases  ::: devinfo.devinfobase.get_lprds_from_base
      val size_fcts             = SpeclemmabasesList.toSpeclemmabasesList(sysinfo.sysdatas.speclemmabases).sizefcts_of_specs
      // Main goals draw candidates from all formulas and the procedure declarations; other goals
      // use get_induction_variables_pl.
      val ind_vars              = if (goalinfo.goaltype==Maingoaltype)
                                     formulafct.get_induction_variables(seq.ant.fmalist1:::seq.suc.fmalist1, less_preds,
                                                                        size_fcts, all_procdecls) else
                                  get_induction_variables_pl(seq,size_fcts,less_preds)
      if (ind_vars.isEmpty) throw basicfuns.fail
      // Uses the first candidate, with the less predicate that variables.get_less_pred finds for
      // it.
      heuristicswitch.heu_switch(List(),true,true,"induction",new Indhyparg(Standardinductiontype, globalsig.bool_true,
                                  globalsig.bool_false, ind_vars.head,new Substlist(List(),List()),
                                                         variables.get_less_pred(ind_vars.head,less_preds)),
                                  Oktestres, "induction",     seq, goalinfo, devinfo)
    }

  /**
   * Returns the sequent's free variables whose type is the first argument type of some less
   * predicate, followed by a term sf(v) for each free variable v and size function sf whose first
   * argument type matches v's type. For example, a free list variable xs with a list less
   * predicate and a list size function gives xs followed by sf(xs).
   */
  def get_induction_variables_pl(seq : Seq, size_fcts : List[Expr], less_preds : List[Op]) : List[Expr] = {
    val sos  = less_preds.map(x => x.argtypes.head)
    val fvs  = seq.free
    fvs.filter(v => sos.contains(v.typ)) :::
    primitive.mapcan((v : Xov) => primitive.mapremove((sf : Expr) => if (v.typ==sf.argtypes.head) exprconstrs.mkfctterm(sf,List(v)) else throw basicfuns.fail, size_fcts), fvs)
  }

}
