/*
 * Implements the "use patterns" heuristic, which matches module-specific pattern entries against a
 * sequent and applies the rule named by the first entry that fits. Each entry is widened into
 * syntactic variants, and its needed succedent and then antecedent patterns are matched one
 * sequent formula per pattern. Matches that leave metavariables, hit a forbidden pattern, or
 * repeat a recorded attempt are discarded. The chosen rule's pattern-relative positions are turned
 * into sequent positions and the rule is applied. The goal infos of the new goals then carry the
 * list of tried conditions, so later calls can skip them.
 */
package kiv.heuristic

import scala.annotation.tailrec

import kiv.util.primitive._
import kiv.util.basicfuns._
import kiv.util.listfct
import kiv.printer.prettyprint

import kiv.proof.Seq
import kiv.expr._
import kiv.signature.globalsig._
import kiv.rule._
import kiv.kivstate.Devinfo
import kiv.mvmatch._
import kiv.proof._
import kiv.proof.treeconstrs._

import kiv.instantiation.{Substlist}


object patternheu {
  
  
  /**
   * A substitution counts as concrete only when both its variable list and its term list are
   * concrete.
   */
  def concrete_substlistp (suli:Substlist) =
                        (testsfct.concrete_termlistp(suli.xsuvarlist)
                         && testsfct.concrete_termlistp(suli.sutermlist))
      
  /**
   * Position-only and integer argument kinds are concrete by construction; the others test each
   * embedded formula, term list, program, substitution or sequent, and an argument kind with no
   * case here raises an error.
   */
  def concrete_ruleargp (arg : Rulearg)  = {
    arg match {
       case Emptyarg => true
       case Fmaposarg(fmapos) => true
       case Fmaposlistarg(fmaposlist) => true
       case Casedarg(casedpos, casedints) => true 
       case Intsarg(ints) => true
       case Fmaarg(thefmaarg) => thefmaarg.concretep
       case Substlistarg(suli) => concrete_substlistp(suli)
       case Termlistarg(t) => testsfct.concrete_termlistp(t) 
       case Newinserteqarg(a,b,c,d) => true
       case exrarg:Exrarg => {
         val argu = exrarg.exrquant
         if (argu.quantprogp) argu.thequantprog.concrete_progp else testsfct.concrete_termlistp(argu.thequanttermlist)
       }
       case indhyparg:Indhyparg => concrete_substlistp(indhyparg.indsubst) && indhyparg.precond.concretep && indhyparg.postcond.concretep && indhyparg.indvar.concretep 
       // When the lemma argument refers to the current sequent, no sequent test is made; otherwise
       // the argument's sequent must be concrete too.
       case x0lemmaarg:X0lemmaarg => concrete_substlistp(x0lemmaarg.xlemmaargsulist) &&
                        ((if (x0lemmaarg.xlemmaargcurrentp) true else arg.xlemmaargseq.concrete_seqp))
       case lemmaarg:Lemmaarg => concrete_substlistp(lemmaarg.substlistarg)
       case speclemmaarg:Speclemmaarg => {
         val suli = speclemmaarg.speclemmaargsulist
         testsfct.concrete_termlistp(suli.xsuvarlist) && testsfct.concrete_termlistp(suli.sutermlist) && mkseq(speclemmaarg.speclemmaargfl1,speclemmaarg.speclemmaargfl2).concrete_seqp 
       }
       case crewritearg:Crewritearg => {
         val suli = crewritearg.thesubstlist
         testsfct.concrete_termlistp(suli.xsuvarlist) && testsfct.concrete_termlistp(suli.sutermlist)
       }
       case _ => throw print_error_anyfail(prettyprint.lformat("concrete-ruleargp: Module specific: Test for concrete ruleargs not yet implemented for ~A", arg))
    }
  }

  /**
   * True only when the needed antecedent formulas, the needed succedent formulas and the rule
   * arguments are all concrete.
   */
  def remove_heu_mvs_h (cndition:Modspecintern) = 
    mkfl1(cndition.neededantfmas).concrete_flp && 
    mkfl1(cndition.neededsucfmas).concrete_flp &&
    concrete_ruleargp(cndition.ruleargs)
  
  /**
   * Each pair is returned unchanged and the three substitution results are thrown away, so which
   * pairs remain depends only on how mapremove treats a call that fails.
   */
  def remove_heu_mvs (li: List[(Specific,List[PatMatch])]) =
    mapremove(((x:(Specific,List[PatMatch])) => {applypatmatch.apply_patmatch_exprlist(x._1.neededantpatfmas,x._2)
                     applypatmatch.apply_patmatch_exprlist(x._1.neededsucpatfmas,x._2)
                     x._1.patruleargs.apply_patmatch(x._2)
                     x
                    }),li)
  
  /**
   * True when some formula in comp_fmas matches patphi under the given substitution.
   */
  def one_neg_heu_match(patphi:PatExpr,comp_fmas:List[Expr],subst:List[PatMatch]):Boolean =
    comp_fmas.exists(c => patphi.patmatchp(c,subst))
  
  def is_neg_heu_match(neg_fmas:List[PatExpr],comp_fmas:List[Expr],subst:List[PatMatch]):Boolean  =
    neg_fmas.exists(c => one_neg_heu_match(c,comp_fmas,subst))
  
  /**
   * Drops every candidate for which a forbidden antecedent pattern matches an antecedent formula,
   * or a forbidden succedent pattern matches a succedent formula, under that candidate's own
   * substitution; survivors keep their order.
   */
  def heu_neg_match(lilist:List[(Specific,List[PatMatch])],seq:Seq) :List[(Specific,List[PatMatch])] =
    lilist match {
      case Nil => Nil
      case (hd::tl) => if (is_neg_heu_match(hd._1.forbiddenantpatfmas,seq.ant.fmalist1,hd._2)) {
                           heu_neg_match(tl,seq)}
                       else if (is_neg_heu_match(hd._1.forbiddensucpatfmas,seq.suc.fmalist1,hd._2)){
                           heu_neg_match(tl,seq)} 
      else hd :: heu_neg_match(tl,seq)
    }
  
/**
 * Only the top level is split: below an and/or the recursion runs with splitp false, so only
 * equation variants and not/diamond/box wrapping still multiply. Example: (a = b) and p gives two
 * variants of the left side times one of p times two orders, which is four patterns.
 */
def allvariants(phi:PatExpr,splitp:Boolean):List[PatExpr] = phi match {
                 // An equation written as an application of eq_op also gets its PatEq form, so
                 // both representations can match.
                 case PatAp(`eq_op`,List(patterm1,patterm2)) => List(phi,PatEq(patterm1,patterm2))
                 case PatAp(`bool_or`,List(patfma1,patfma2)) => if (splitp) {
                   mapcan((phi1:PatExpr)=>
                     mapcan((phi2:PatExpr)=>
                       List(new PatAp(bool_or,List(phi1,phi2)),new PatAp(bool_or,List(phi2,phi1))),
                       allvariants(patfma2,false)
                     ),
                     allvariants(patfma1,false)
                   )} else List(phi)
                 case PatAp(`bool_and`,List(patfma1,patfma2)) => if (splitp) {
                   mapcan((phi1:PatExpr)=>
                     mapcan((phi2:PatExpr)=>
                       List(new PatAp(bool_and,List(phi1,phi2)),new PatAp(bool_and,List(phi2,phi1))),
                       allvariants(patfma2,false)
                     ),
                     allvariants(patfma1,false)
                   )} else List(phi)
                 // Negation keeps splitp, so a top-level not of a conjunction is still split and
                 // commuted.
                 case PatAp(`bool_not`,List(patfma)) => allvariants(patfma,splitp).map((x)=> patconstrs.mkpatneg(x))
                 case PatDia(patprog,patfma) => allvariants(patfma,splitp).map((x)=> patconstrs.mkpatdia(patprog,x))
                 case PatBox(patprog,patfma) => allvariants(patfma,splitp).map((x)=> patconstrs.mkpatbox(patprog,x))
                 case _ => List(phi) //No syntactic Transformations yet implemented for other types of formulas...
}
  
  // Builds one Specific per combination of an antecedent variant list with a succedent variant
  // list, each list built by crossproduct from the per-formula variants; forbidden patterns and
  // the flags are copied unchanged.
  def allvariants_modspec(ms:Specific):List[Specific] = {
    val allvsantpatfmas = listfct.crossproduct(ms.neededantpatfmas.map[List[PatExpr]](allvariants(_,true)))
    val allvssucpatfmas = listfct.crossproduct(ms.neededsucpatfmas.map[List[PatExpr]](allvariants(_,true)))
    mapcan((antv:List[PatExpr])=>
      allvssucpatfmas.map((sucv:List[PatExpr])=>
      new Specific(antv,sucv,ms.forbiddenantpatfmas,ms.forbiddensucpatfmas,ms.patrulename,ms.patrulename match
                   {case "insert equation" =>
                         val patrarg = ms.patruleargs
                         val fpos = patrarg.asInstanceOf[Newinserteqarg].inserteqfmapos
                         // For "insert equation", inserteqfmapos counts from 1 into the needed
                         // antecedent patterns. If this variant changed that pattern, the argument
                         // is rebuilt with its second field true, the same drop flag and an empty
                         // path list.
                         if ((ms.neededantpatfmas)(fpos.thepos - 1).equals((antv)(fpos.thepos - 1))) patrarg
                         else new Newinserteqarg(fpos,true,patrarg.asInstanceOf[Newinserteqarg].inserteqdropp,Nil)
                    case _ => ms.patruleargs
                   },ms.modspecunique,ms.modspeconce)), allvsantpatfmas )
  }
  
  // Gives one successor state per comparison formula: the remaining patterns, the formulas with
  // this one removed once so it cannot be matched again, and the extended substitution.
  def one_heu_match (patphi:PatExpr,restpatphis:List[PatExpr],comp_fmas:List[Expr],matches:List[PatMatch]) : List[(List[PatExpr],List[Expr],List[PatMatch])] =
    mapremove((comp_fma:Expr) => {
               val newmatches = patphi.patmatch(comp_fma,matches)
               (restpatphis,remove_equal_once(comp_fma,comp_fmas),newmatches)
              },comp_fmas)
  
  
  
  
  // Depth-first worklist search: a state with no patterns left yields its substitution, and any
  // other state is replaced by its successors at the front of the list, so results come in
  // depth-first order.
  def heu_match_h (lilist : List[(List[PatExpr],List[Expr],List[PatMatch])]) : List[List[PatMatch]] = {
    
      lilist match {
        case Nil => Nil
        case (patphis,phis,matches)::tail => if (patphis == Nil) {matches :: heu_match_h(tail)}
                                             else {
                                               heu_match_h(one_heu_match(patphis.head,patphis.tail,phis,matches) ::: tail)
                                             }
      }
  }
  
  // Returns every substitution that extends matches and pairs each pattern with a distinct formula
  // of comp_fmas.
  def heu_match (match_fmas:List[PatExpr],comp_fmas:List[Expr],matches : List[PatMatch]):List[List[PatMatch]] = {
     heu_match_h(List((match_fmas,comp_fmas,matches)))
  }
  // Instantiates only the rule arguments; the resulting SpecificInst is the key compared with the
  // tried-condition list.
  def adjust_matched_condition(unmatched_cond:Specific,subst:List[PatMatch]) = new SpecificInst(
    unmatched_cond.neededantpatfmas,unmatched_cond.neededsucpatfmas,unmatched_cond.forbiddenantpatfmas,unmatched_cond.forbiddensucpatfmas,
      unmatched_cond.patrulename,unmatched_cond.patruleargs.apply_patmatch(subst),unmatched_cond.modspecunique,unmatched_cond.modspeconce
      )      
  // Tries the variants in order. Succedent patterns are matched first, and each succedent
  // substitution is then extended over the antecedent. A fail is thrown only when every variant is
  // exhausted.
  @tailrec
  def heu_cond_match(int_cond:Specific,vint_conds:List[Specific],seq:Seq,already_tried_conditions:List[PatternEntry]) :(Specific,Specific,List[PatMatch]) = 
    {
      vint_conds match {
        case Nil => throw fail()
        case (vint_cond::rest) =>
      val sucmatcheslist = heu_match(vint_cond.neededsucpatfmas,seq.suc.fmalist1,Nil)      
      val matcheslist = heu_match_h(sucmatcheslist.map((x) => (vint_cond.neededantpatfmas,seq.ant.fmalist1,x)))
      val res3 = remove_heu_mvs(matcheslist.map((x) => (vint_cond.asInstanceOf[Specific],x.asInstanceOf[List[PatMatch]])))
      val res4 = heu_neg_match(res3,seq)
      // The tried check instantiates the original condition int_cond, not the variant, so all
      // variants of one entry share one key per substitution.
      val res5 = res4.filterNot((x) => already_tried_conditions.contains(adjust_matched_condition(int_cond,x._2)))
      if (!res5.isEmpty) {
        (int_cond,res5.head._1,res5.head._2)
      } else {heu_cond_match(int_cond,rest,seq,already_tried_conditions)}
      
    }
    }
  
  // Entries found in the tried list as they stand (stored that way for modspeconce entries) are
  // skipped. If an entry's variants all fail, orl falls back to the remaining entries.
  def heu_condition_match (conditions:List[Specific],seq:Seq,already_tried_conditions:List[PatternEntry]) :(Specific,Specific,List[PatMatch]) = {
    conditions match {
      case Nil => throw fail()
      case (int_cond::rest) =>
        if (!(already_tried_conditions.contains(int_cond))) {
          orl(
            heu_cond_match(int_cond,allvariants_modspec(int_cond),seq,already_tried_conditions),
            heu_condition_match(rest,seq,already_tried_conditions)
          )
        } else heu_condition_match(rest,seq,already_tried_conditions)
      
    }

  }
  
  // Rule argument positions count from 1 into the matched formulas, so pos_left(n - 1) is the
  // sequent position of the n-th matched antecedent formula. Example: Fmapos(Leftloc,2) with
  // pos_left = List(7,3) becomes Fmapos(Leftloc,3). Unlisted rule names keep their argument and
  // get all matched positions, antecedent first, each side reversed.
  def heu_3_optimize(patrule_name:String,rule_arg:Rulearg,pos_left:List[Int],pos_right:List[Int],
                       all_rules:List[Anyrule]):(String,(Rulearg,List[Fmapos])) =
  {
    if (List("call left","split left","if left").contains(patrule_name)) {
      // With no matched antecedent formula the position defaults to 1; an empty argument takes the
      // first matched formula.
      if (pos_left.isEmpty) (patrule_name,(Fmaposarg(Fmapos(Leftloc,1)),Nil))
      else (patrule_name,(Fmaposarg(Fmapos(Leftloc,pos_left(if (rule_arg.emptyargp) 0 else rule_arg.thefmapos.thepos - 1))),Nil))
    }
    else if (List("call right","split right","if right").contains(patrule_name)) 
      if (pos_right.isEmpty) (patrule_name,(Fmaposarg(Fmapos(Rightloc,1)),Nil))
      else (patrule_name,(Fmaposarg(Fmapos(Rightloc,pos_right(if (rule_arg.emptyargp) 0 else rule_arg.thefmapos.thepos - 1))),Nil))
    else if (patrule_name.equals("weakening")) {
      // Each weakening position is translated on its own side: left entries index pos_left, right
      // entries index pos_right.
      val weak_posses = rule_arg.thefmaposlist.map(x => if (x.theloc.leftlocp) Fmapos(Leftloc,pos_left(x.thepos - 1)) else Fmapos(Rightloc,pos_right(x.thepos - 1)))
      (patrule_name,(Fmaposlistarg(weak_posses),Nil))
    }
    
    else if (List("insert lemma","insert spec-lemma","insert elim lemma","insert rewrite lemma","cut formula","apply induction").contains(patrule_name)) 
      (patrule_name,(rule_arg,Nil))
    
    else if (patrule_name.equals("all left")) (patrule_name,(Exrarg(Fmapos(Leftloc,pos_left(rule_arg.exrpos.thepos -1)),rule_arg.exrquant),Nil))
    else if (patrule_name.equals("exists right")) (patrule_name,(Exrarg(Fmapos(Rightloc,pos_right(rule_arg.exrpos.thepos -1)),rule_arg.exrquant),Nil))

    else if (patrule_name.equals("insert equation"))
      { if (!rule_arg.newinserteqargp) throw print_error_anyfail("Internal Error: Unexpected argument type for insert equation~%~\n                                  in specific heuristic (function heu-3-optimize)")
        // The equation's position is always read from the antecedent matches and stays on the
        // left.
        val arg_loc = rule_arg.inserteqfmapos.thepos
        val case_pos = pos_left(arg_loc-1)
        (patrule_name,(Newinserteqarg(Fmapos(Leftloc,case_pos),rule_arg.inserteqrotatep,rule_arg.inserteqdropp,rule_arg.inserteqpaths),Nil))
      }
    
    else if (patrule_name.equals("case distinction")) 
      {
        val arg_loc = rule_arg.casedpos
        val case_pos = (if (arg_loc.theloc.leftlocp) Fmapos(Leftloc,pos_left(arg_loc.thepos-1))
        												else Fmapos(Rightloc,pos_right(arg_loc.thepos-1)))
        (patrule_name,(Casedarg(case_pos,rule_arg.casedints),Nil))
      }
    else if (patrule_name.equals("execute call")) 
    {                 (patrule_name,(Fmaposlistarg(List(Fmapos(Leftloc,pos_left.head),Fmapos(Rightloc,pos_right.head))),Nil))
      }
    else if (patrule_name.equals("decompose")) {
                (patrule_name,(Intsarg(List(pos_left.head,pos_right.head)),Nil))
      }
    else if (patrule_name.equals("contract call left")) {
                  (patrule_name,(Fmaposlistarg(List(Fmapos(Leftloc,pos_left.head),Fmapos(Leftloc,pos_left(1)))),Nil))
      }                
                
    else if (patrule_name.equals("contract call right")) {
                (patrule_name,(Fmaposlistarg(List(Fmapos(Rightloc,pos_right.head),Fmapos(Rightloc,pos_right(1)))),Nil))
      } 
    else if (List("loop exit left","loop unwind left","assign left","while exit left","while unwind left").contains(patrule_name))
                  (patrule_name,(Emptyarg,List(Fmapos(Leftloc,pos_left.head))))
    else if (List("loop exit right","loop unwind right","assign right","while exit right","while unwind right").contains(patrule_name))
                  (patrule_name,(Emptyarg,List(Fmapos(Rightloc,pos_right.head))))
    else {(patrule_name,(rule_arg,
                         (pos_left.reverse.map((i)=> Fmapos(Leftloc, i))
                          ::: pos_right.reverse.map((i) => Fmapos(Rightloc, i)))))}
    
  }
  
 // The returned value is the tree info from heu_switch_apply; its first argument is the position
 // list built by heu_3_optimize.
 def heu_3_interpret(patrule_name : String, rule_arg : Rulearg, antmatch : List[Expr],sucmatch : List[Expr],
                      all_rules : List[Anyrule],
                      seq : Seq, goalinfo:Goalinfo, devinfo:Devinfo) =
 {
   val ant_fmas = seq.ant.fmalist1
   val suc_fmas = seq.suc.fmalist1
   // positions of the matched formulas in the sequent, each position used only once
   val pos_left = antmatch.reverse.foldLeft(List[Int]())((foundposs, x) => {
                                           val newpos = kiv.util.primitive.detdifference(listfct.positions(x,ant_fmas),foundposs).head
                                           newpos :: foundposs})
   val pos_right = sucmatch.reverse.foldLeft(List[Int]())((foundposs, x) => {
                                           val newpos = kiv.util.primitive.detdifference(listfct.positions(x,suc_fmas),foundposs).head
                                           newpos :: foundposs})
   val opti = heu_3_optimize(patrule_name,rule_arg,pos_left,pos_right,all_rules)
   heuristicswitch.heu_switch_apply(opti._2._2,false,true,opti._1,opti._2._1,Notestres,"use patterns",
      (x:Ruleresult)=>{},false,true,seq, goalinfo, devinfo)
}

/**
 * Records under "use patterns" the current proof name together with trans_users_of for that name,
 * which h_pattern_specific reads back as thelemmanames.
 */
def init_h_pattern_specific (devinfo : Devinfo) : Devinfo = {
  val sysinfo = devinfo.devinfosysinfo
  val users = sysinfo.proofname :: sysinfo.trans_users_of(sysinfo.proofname)
  val new_sysinfo = sysinfo.set_heuristic_info("use patterns",new Lemmastoinsertinfo(users))
  devinfo.set_devinfosysinfo(new_sysinfo)
}


def h_pattern_specific (seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo= {
  /** conditions must be stored on a per-goal, per-substitution basis **/
val sysinfo = devinfo.devinfosysinfo
/**
 * orl falls back to an empty list when the system or goal holds no usable "use patterns" info.
 */
val users = orl(sysinfo.get_heuristic_info("use patterns").thelemmanames,Nil)
val alr_conds = orl(goalinfo.get_goal_heuristic_info("use patterns").lmodspecentries,Nil)
/**
 * Only Specific entries are considered; other kinds of module-specific entries are dropped.
 */
val all_entries = sysinfo.sysdatas.modulespecific.modulespecificentries.collect { case s : Specific => s }
//removes Insert Lemma entries for the lemmas to be considered
val entries = all_entries.filterNot((c:Specific) => (c.patrulename.equals("insert lemma") || c.patrulename.equals("insert elim lemma")) &&
                                            c.patruleargs.patlemmaargp && users.contains(c.patruleargs.patlemmanamearg))
/**
 * A fail from the matcher is not caught here, so the heuristic fails when no entry fits.
 */
val res1 = heu_condition_match(entries,seq,alr_conds)
val unm_cond = res1._1
val varunm_cond = res1._2
val subst = res1._3
/**
 * Unique entries record the instantiated condition and block only this substitution. Once-only
 * entries record the bare condition, which heu_condition_match then skips entirely. Other entries
 * record nothing and may fire again.
 */
val new_alr_conds = if (varunm_cond.modspecunique) adjust_matched_condition(unm_cond,subst) :: alr_conds
                  else if (varunm_cond.modspeconce) unm_cond :: alr_conds
                  else alr_conds
val new_goalinfo = goalinfo.add_to_statistic_lheuinfo("use patterns",Modspecstatisticinfo(unm_cond))
/**
 * The rule name comes from the original entry, but the arguments and matched formulas come from
 * the chosen variant under the substitution.
 */
val tree_info = heu_3_interpret(unm_cond.patrulename,
                varunm_cond.patruleargs.apply_patmatch(subst),
                applypatmatch.apply_patmatch_exprlist(varunm_cond.neededantpatfmas,subst),
                applypatmatch.apply_patmatch_exprlist(varunm_cond.neededsucpatfmas,subst),
                sysinfo.allrulebags,seq,new_goalinfo,devinfo)
/**
 * Every new goal gets the updated tried-condition list. A goal with a "pl-simplify" info also gets
 * the list in the goal info nested inside it; if any step of that fails, orl keeps info1.
 */
val res_goalinfos = tree_info.treeinfoinfos.map((info)=> {
  val info1 = info.set_goal_heuristic_info("use patterns",
      Lmodspecheuinfo(new_alr_conds))
  orl({val simp_info = info1.get_goal_heuristic_info("pl-simplify")
       val ginfo = simp_info.lplsimpgoalinfo
       val nginfo = ginfo.set_goal_heuristic_info("use patterns",Lmodspecheuinfo(new_alr_conds))
       val new_simp = new Lplsimplifyinfo(simp_info.lplsimpusedrules,simp_info.lplsimpconcl,simp_info.lplsimpprems,simp_info.lplsimpforwarded,
                                          nginfo,simp_info.lplsimpdropeqs,simp_info.weakresultp,simp_info.lplsimpanalogy)
       info1.set_goal_heuristic_info("pl-simplify",new_simp)
      },info1)
}) 
// The rebuilt tree info replaces the one at this goal's path in devinfo.
devinfo.update_treeinfo(new Treeinfo(tree_info.treeinfotree,res_goalinfos),goalinfo.goaltreepath)
  
}
}
