/*
 * Chooses and fires temporal-logic heuristics for a proof goal. Each heuristic either throws fail,
 * meaning it does not apply, or returns an updated Devinfo. Extract vars locates a formula
 * accepted by extractvars_pred and hands its position to heu_switch. Step runs the tl step rule
 * unless lemma or VD-induction substitutions were already recorded for the goal. The switch
 * heuristic moves to the main or side goal holding the smallest stored step number.
 */
package kiv.heuristic

import kiv.expr.Expr
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.rule.{Fmapos, Fmaposarg, Leftloc, Oktestres, Rightloc}
import kiv.tl._
import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.command.goals
import kiv.command.Treepathcmdparam

object tlheu {
  import heuristicswitch._
  import tlrules._



    def h_tl_extractvars(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = {
	  if (goalinfo.goaltype != Maingoaltype) throw fail
	  // Only the first antmainfmano antecedent formulas are searched, while the whole succedent is
	  // searched.
	  val antfmas = seq.ant.fmalist1.take(goalinfo.antmainfmano)
	  val sucfmas = seq.suc.fmalist1
	  // orl tries the succedent first and falls back to the antecedent; both branches fail unless
	  // some considered antecedent formula satisfies varprogexprp, rgboxp or rgdiap.
	  val fpos = orl(	()=> {
						val fpos = Fmapos(Rightloc,posfail_if((pred: Expr) => extractvars_pred(pred, devinfo),sucfmas))
						if (! antfmas.exists(x=> (x.varprogexprp || x.rgboxp || x.rgdiap)))
							throw fail
						else
							fpos},
					  ()=> {val fpos = Fmapos(Leftloc,posfail_if((pred: Expr) => extractvars_pred(pred, devinfo),antfmas))
					    if (! antfmas.exists(x=> (x.varprogexprp || x.rgboxp || x.rgdiap)))
					    	throw fail
					    else
					    	fpos
					   }
				 )
	  heu_switch(List(), true, true, "extract vars", Fmaposarg(fpos), Oktestres, "tl extract vars", seq, goalinfo, devinfo)

  }

  def h_tl_step(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo = {
    // A goal with no stored entry yields Nil here, so it passes this check.
    val substinfo0: List[(List[Any], List[(Expr, Substlist)])] = orl(()=> {goalinfo.get_goal_heuristic_info("apply VD ind substitutions").thelvdindinfo},
		   										 ()=>Nil)
	if (!substinfo0.isEmpty) {
	    println("already applied vdinduction")
	    throw fail
	}
	val substinfo1: List[(Expr, List[List[Expr]])] = orl(()=> {goalinfo.get_goal_heuristic_info("prooflemma substitutions").thelquantinfo},
		   										 ()=>Nil)  	 
  	if (!substinfo1.isEmpty) {
	    println("already applied insert proof lemma")
	    throw fail  	  
  	} 	
  	else 
  		// This is reached only when neither kind of substitution has been recorded for the goal.
  		heu_apply("step",  "tl step", seq, goalinfo, devinfo) 
  }
  
 

  // step number stored in the heuristic info of the goal; 0 if there is none
  def get_stepnumber(goalinfo : Goalinfo): Int = {
    orl (()=>{goalinfo.get_goal_heuristic_info("tl-step-number").thegoalvalue},
         ()=>0)
  }

  // switches to the goal with the lowest step number
  def h_tl_switch[A](seq: A, goalinfo:Goalinfo, devinfo:Devinfo): Devinfo = {

    val sysinfo = devinfo.devinfosysinfo
    val seqinfo = devinfo.devinfoseqinfo
    val unitinfo = devinfo.get_unitinfo
    val treeinfo = unitinfo.unitinfotreeinfo
    val tree = treeinfo.treeinfotree

    // step 1: find the goaltypes that are of interest: maingoal and sidegoals
    val gooses = seqinfo.filter(info => { info.goaltype == Maingoaltype || info.goaltype == Sidegoaltype }  )

    // now we have to find for each goal with type of interest the step number
    val stnumlist = gooses.map(get_stepnumber(_))

    val currentpos = goalinfo.goalno
    val minstepno = minlist(stnumlist)
    // find takes the first goal with the minimal number, and goals without a stored number count
    // as 0, so step numbers (unset, 2, 1) select the unset goal.
    val minpos   = find((info: Goalinfo) => get_stepnumber(info) == minstepno, gooses).goalno

    // Failing here keeps the heuristic from switching a goal onto itself.
    if (currentpos == minpos)
      throw fail

    // The tree path holds just the target goal number.
    val arg = Treepathcmdparam(sysinfo.treewindow, new Treepath(List(minpos)))
     var res = goals.devinput_switch_goal_arg(arg, devinfo)

	  res
  }

}
