/*
 * Builds proof-tree steps for heuristics that first move chosen sequent formulas with the
 * switch-formula rules and then apply a named rule to the goal. Both recursive drivers walk the
 * position list, test and apply one switch per step, and fold each result into the tree at premise
 * 1. Positions still to be processed are re-adjusted after every switch. Once the list is used up,
 * a rule is looked up, tested and applied. heu_switch_apply returns the new Treeinfo, while
 * heu_switch_apply_and_update stores the result in the Devinfo, and the thin wrappers below fix
 * its silentp, errorp and test_fun arguments.
 */
package kiv.heuristic

import kiv.basic._
import kiv.gui.iofunctions
import kiv.printer.prettyprint
import kiv.proof._
import kiv.rule._
import kiv.util._
import kiv.kivstate.Devinfo

import scala.annotation.tailrec

/**
 * Failures go through basicfuns.fail or the print_error variants, and user errors are thrown, so
 * callers see a failed heuristic as an exception rather than a return value.
 */
object heuristicswitch{


  // Switches the formulas at the given positions one by one, then applies the rule to the resulting goal.
  @tailrec
  def heu_switch_apply(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg,
		       test_res : Testresult, heu_name : String, test_fun : Ruleresult => Unit, silentp : Boolean, errorp : Boolean, 
		       tree : Tree, info : Goalinfo, devinfo : Devinfo) : Treeinfo = 
   if(!poslist.isEmpty)
    // Positions 0 and 1 are dropped without a switch, and the tree and goal info pass on
    // unchanged; for example, the list (1 left, 3 left) switches only 3.
    if(poslist.head.thepos!=0 && 1!=poslist.head.thepos)
     if(poslist.head.theloc.leftlocp)
      {val seq = tree.prem(1)
       val f_pos = poslist.head.thepos
       val r_arg = Fmaposarg(poslist.head)
       val base = devinfo.devinfobase
       val sysinfo = devinfo.devinfosysinfo
       // The switch is tested before it is applied, and a failed test stops the whole heuristic
       // via print_error_fail before any tree change.
       val testres = proprules.switch_formula_left_test_arg(seq, info, devinfo, r_arg)
       if(!testres.oktestresp)          
         basicfuns.print_error_fail(prettyprint.lformat("Cannot switch formula ~A left.", f_pos))     
       // The test result is handed to the rule so that it applies the checked switch, and UPDATE
       // then uses update_switch_formula_left to build the new goal info.
       val res = proprules.switch_formula_left_rule_arg(seq, info, testres, devinfo, r_arg)
       val result = update.UPDATE(heu_name, res, info, {
	(tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => goalinfo.update_switch_formula_left(tree, restargs)  }, sysinfo, base)
       // The switch result is plugged into premise 1 of the current tree; orl takes the error
       // branch if combine fails.
       val new_tree = basicfuns.orl(tree.combine(1,result._1 ),basicfuns.print_error_anyfail("Combine failed in heuristic-switch"))
       // A switch yields one premise, so only the first goal info is kept for the next step.
       val new_info = result._2.head      
       // Each switch can shift the indices of the formulas still listed, so the remaining
       // positions are recomputed against the switched position and side before recursing.
       val new_poslist = listfct.adjust_poslist(f_pos, Leftloc, poslist.tail)
       heu_switch_apply(new_poslist, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, new_tree, new_info, devinfo)
      }
     else
      {val seq = tree.prem(1)
       val f_pos = poslist.head.thepos
       val r_arg = Fmaposarg(poslist.head)
       val base = devinfo.devinfobase
       val sysinfo = devinfo.devinfosysinfo
       // This mirrors the left branch for the succedent, using the right-side test, rule, update
       // and Rightloc adjustment.
       val testres = proprules.switch_formula_right_test_arg(seq, info, devinfo, r_arg)
       if(!testres.oktestresp)          
         basicfuns.print_error_fail(prettyprint.lformat("Cannot switch formula ~A left.", f_pos))     
       val res = proprules.switch_formula_right_rule_arg(seq, info, testres, devinfo, r_arg)
       val result = update.UPDATE(heu_name, res, info, {
	(tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => goalinfo.update_switch_formula_right(tree, restargs)  }, sysinfo, base)
       val new_tree = basicfuns.orl(tree.combine(1,result._1 ),basicfuns.print_error_anyfail("Combine failed in heuristic-switch"))
       val new_info = result._2.head
       val new_poslist = listfct.adjust_poslist(f_pos, Rightloc, poslist.tail)
       heu_switch_apply(new_poslist, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, new_tree, new_info, devinfo)
      }
    else heu_switch_apply(poslist.tail, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, tree, info, devinfo)
   else
     {val seq = tree.prem(1)
      // The list is exhausted here, so the target rule is applied to premise 1 of the tree built
      // by the switches.
      val sysinfo = devinfo.devinfosysinfo
      // A missing rule fails quietly when silentp is set or errorp is off; otherwise an error
      // naming the heuristic and rule is printed first.
      val the_rule = basicfuns.orl(kivrules.get_rule(rule_name,sysinfo.allrulebags,sysinfo.sysoptions.usepartialrulesp).asInstanceOf[Rule],
				   if (silentp || !errorp) basicfuns.fail
				   else basicfuns.print_error_anyfail(prettyprint.lformat("~A: Can't find rule ~A.", heu_name, rule_name)))
      val base = devinfo.devinfobase
      // With no_test the caller's test_res is reused; otherwise the rule is checked with or
      // without rule_args, matching how it will be applied.
      val testres = if(no_test) test_res 
		    else if (with_args) the_rule.checkArguments(seq, info, devinfo,rule_args) else the_rule.check(seq, info, devinfo)
      // A negative test throws a user error that shows the arguments and goal when errorp is set
      // and silentp is not; in every other case it ends in a quiet fail.
      if (testres.notestresp && !silentp && errorp)
	throw basicfuns.mkusererror(List(prettyprint.xformat("~A: Rule test returned false.~%Cannot apply ~A with arguments~%~A." +
                                                    "~2%Current goal:~2%~A", heu_name, rule_name, iofunctions.pp_rulearg(rule_args), seq)))
      if (testres.notestresp) 
      if (silentp || !errorp) basicfuns.fail
      else basicfuns.print_error_fail(prettyprint.xformat("~A: Rule test returned false.~%Cannot apply ~A with arguments~%~A" +
                                                          ".~2%Current goal:~2%~A", heu_name, rule_name, iofunctions.pp_rulearg(rule_args), seq))
      // A Usererror raised by the rule itself becomes a plain fail, so in this function it is
      // never reported.
      val res = try {
                  if(with_args) the_rule.apply(seq,info,testres, devinfo, rule_args) 
                  else  the_rule.interactiveApply(seq,info,testres,devinfo)
                } catch { case _: Usererror =>
                                          basicfuns.fail
                                        }
      // test_fun sees the raw rule result before the checks below; heu_switch passes a no-op here.
      test_fun(res)
      // Only refinement results can be merged into the tree, so any other result type is rejected
      // with a message naming the rule and its arguments.
      if (!res.ruleredtype.refineredtypep)
      basicfuns.print_error_fail(prettyprint.xformat("heu-switch-apply: a rule shouldn't ~\n                               return a ~A, but only a refineredtype.~%~A: ~A~A.", 
		    res.ruleredtype, heu_name, rule_name, iofunctions.pp_rulearg_plus(rule_name,rule_args,seq)))
      // The rule's own update method derives the goal infos of the new premises, and all of them
      // are returned, not just the first.
      val result = update.UPDATE(heu_name, res, info, {
	(tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => the_rule.update(tree, goalinfo, restargs)  }, sysinfo, base)
      val new_tree = basicfuns.orl(tree.combine(1,result._1 ),basicfuns.print_error_anyfail("Combine failed in heuristic-switch"))
      val new_infos = result._2
      Treeinfo(new_tree,new_infos)
      }
  
  // Like heu_switch_apply, but writes the result into the development info.
  @tailrec
  def heu_switch_apply_and_update(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg,
		       test_res : Testresult, heu_name : String, test_fun : Ruleresult => Unit, silentp : Boolean, errorp : Boolean, 
		       tree : Tree, info : Goalinfo, devinfo : Devinfo) : Devinfo = 
   // The switch steps match heu_switch_apply; only the final rule step differs.
   if(!poslist.isEmpty)
    if(poslist.head.thepos!=0 && 1!=poslist.head.thepos)
     if(poslist.head.theloc.leftlocp)
      {val seq = tree.prem(1)
       val f_pos = poslist.head.thepos
       val r_arg = Fmaposarg(poslist.head)
       val base = devinfo.devinfobase
       val sysinfo = devinfo.devinfosysinfo
       val testres = proprules.switch_formula_left_test_arg(seq, info, devinfo, r_arg)
       if(!testres.oktestresp)          
         basicfuns.print_error_fail(prettyprint.lformat("Cannot switch formula ~A left.", f_pos))     
       val res = proprules.switch_formula_left_rule_arg(seq, info, testres, devinfo, r_arg)
       val result = update.UPDATE(heu_name, res, info, {
	(tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => goalinfo.update_switch_formula_left(tree, restargs)  }, sysinfo, base)
       val new_tree = basicfuns.orl(tree.combine(1,result._1 ),basicfuns.print_error_anyfail("Combine failed in heuristic-switch"))
       val new_info = result._2.head      
       val new_poslist = listfct.adjust_poslist(f_pos, Leftloc, poslist.tail)
       heu_switch_apply_and_update(new_poslist, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, new_tree, new_info, devinfo)
      }
     else
      {val seq = tree.prem(1)
       val f_pos = poslist.head.thepos
       val r_arg = Fmaposarg(poslist.head)
       val base = devinfo.devinfobase
       val sysinfo = devinfo.devinfosysinfo
       val testres = proprules.switch_formula_right_test_arg(seq, info, devinfo, r_arg)
       if(!testres.oktestresp)          
         basicfuns.print_error_fail(prettyprint.lformat("Cannot switch formula ~A left.", f_pos))     
       val res = proprules.switch_formula_right_rule_arg(seq, info, testres, devinfo, r_arg)
       val result = update.UPDATE(heu_name, res, info, {
	(tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => goalinfo.update_switch_formula_right(tree, restargs)  }, sysinfo, base)
       val new_tree = basicfuns.orl(tree.combine(1,result._1 ),basicfuns.print_error_anyfail("Combine failed in heuristic-switch"))
       val new_info = result._2.head
       val new_poslist = listfct.adjust_poslist(f_pos, Rightloc, poslist.tail)
       heu_switch_apply_and_update(new_poslist, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, new_tree, new_info, devinfo)
      }
    else heu_switch_apply_and_update(poslist.tail, no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, tree, info, devinfo)
   else
     {val seq = tree.prem(1)
      val sysinfo = devinfo.devinfosysinfo
      // The looked-up rule is kept at its general type here, because the match below handles a
      // DevinforuleWrapper differently from a Rule.
      val the_rule = basicfuns.orl(kivrules.get_rule(rule_name,sysinfo.allrulebags,sysinfo.sysoptions.usepartialrulesp),
				   if (silentp || !errorp) basicfuns.fail
				   else basicfuns.print_error_anyfail(prettyprint.lformat("~A: Cannot find rule ~A.", heu_name, rule_name)))
      val base = devinfo.devinfobase
      val testres = if(no_test) test_res 
		    else if (with_args) the_rule.checkArguments(seq, info, devinfo,rule_args) else the_rule.check(seq, info, devinfo)
      // As in heu_switch_apply, a negative test throws a user error only when errorp is set and
      // silentp is not, and otherwise fails.
      if (testres.notestresp && !silentp && errorp)
	throw basicfuns.mkusererror(List(prettyprint.xformat("~A: Rule test returned false.~%Cannot apply ~A with arguments~%~A.~2%Current goal:~2%~A", heu_name, rule_name, iofunctions.pp_rulearg(rule_args), seq)))
      if (testres.notestresp)
	if (silentp || !errorp) basicfuns.fail
	else basicfuns.print_error_fail(prettyprint.xformat("~A: Rule test returned false.~%Cannot apply ~A with arguments~%~A.~2%Current goal:~2%~A", heu_name, rule_name, iofunctions.pp_rulearg(rule_args), seq))
      // restore_linex is called with the rule name before the rule runs, for both kinds of rule.
      sysinfo.restore_linex(rule_name)
      the_rule match {
	// A DevinforuleWrapper's apply result is returned directly as the new Devinfo, with no
	// test_fun call, refinement check or tree update here.
	case the_rule:DevinforuleWrapper =>
	try {
	  if(with_args) the_rule.apply(seq,info,testres, devinfo, rule_args) 
		    else the_rule.interactiveApply(seq,info,testres, devinfo)
	} catch {
		      // Unlike in heu_switch_apply, a Usererror is printed unless silentp is set, and it
		      // fails in both cases.
		      case e: Usererror => if (silentp) basicfuns.fail
		                      else basicfuns.print_error_anyfail(prettyprint.xformat("~A", e))}

	case the_rule:Rule =>
	val res = try {
	  if(with_args) the_rule.apply(seq,info,testres, devinfo, rule_args) 
		    else the_rule.interactiveApply(seq,info,testres, devinfo)
	} catch {
		      case e: Usererror => if (silentp) basicfuns.fail
		                      else basicfuns.print_error_anyfail(prettyprint.xformat("~A", e))}
	test_fun(res)
	if (!res.ruleredtype.refineredtypep)
	basicfuns.print_error_fail(prettyprint.xformat("heu-switch-apply: a rule shouldn't ~\n                               return a ~A, but only a refineredtype.~%~A: ~A~A.", 
		    res.ruleredtype, heu_name, rule_name, iofunctions.pp_rulearg_plus(rule_name,rule_args,seq)))
	val result = update.UPDATE(heu_name, res, info, {
	  (tree:Tree, goalinfo:Goalinfo, restargs: Rulerestarg) => the_rule.update(tree, goalinfo, restargs)  }, sysinfo, base)      
	/**
	 * The new node runs from the current tree's conclusion straight to the rule's premises,
	 * keeping the comment from the rule's result tree.
	 */
	val new_tree = treeconstrs.mkvtree(tree.concl,result._1.prems, result._1.comment)
	val new_infos = result._2      
	// The tree and its goal infos are written back at the goal's path, so the returned Devinfo
	// carries the change.
	devinfo.update_treeinfo(Treeinfo(new_tree, new_infos), info.goaltreepath)
      }
     }
  
  // Pure pass-through that exposes both silentp and errorp to callers.
  def heu_switch_test_silentp_errorp(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg,
		     test_res : Testresult, heu_name : String, test_fun : Ruleresult => Unit,silentp : Boolean, errorp : Boolean,
		     tree : Tree, info : Goalinfo, devinfo : Devinfo) : Devinfo = {
    heu_switch_apply_and_update(poslist,no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, errorp, tree, info, devinfo) 
  }   
  			    
			    
  // errorp is fixed to true, so a negative rule test throws a user error unless silentp is set.
  def heu_switch_test_silentp(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg,
				test_res : Testresult, heu_name : String, test_fun : Ruleresult => Unit,silentp : Boolean, 
				tree : Tree, info : Goalinfo, devinfo : Devinfo) : Devinfo = heu_switch_test_silentp_errorp(poslist,no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, silentp, true, tree, info, devinfo) 
          
  // Not silent: with errorp true, a failed test or a missing rule is reported to the user.
  def heu_switch_test(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg,
					test_res : Testresult, heu_name : String, test_fun : Ruleresult => Unit,
					tree : Tree, info : Goalinfo, devinfo : Devinfo) : Devinfo = heu_switch_test_silentp(poslist,no_test, with_args, rule_name, rule_args, test_res, heu_name, test_fun, false, tree,info,devinfo)   
                                      
  // Uses a no-op test_fun with silentp false and errorp true, the most common loud form.
  def heu_switch(poslist : List[Fmapos], no_test: Boolean, with_args : Boolean, rule_name : String, rule_args : Rulearg, test_res : Testresult,
		  heu_name : String, tree : Tree, info : Goalinfo, devinfo : Devinfo) : Devinfo =  heu_switch_test_silentp(poslist,no_test, with_args, rule_name, rule_args, test_res, heu_name, (x => ()), false, tree,info,devinfo)
              
  
  
  
  // orl turns a failing lookup into false; the looked-up info itself is discarded.
  def exists_goal_heuristic_info(name : String, goalinfo : Goalinfo) : Boolean = basicfuns.orl({
      goalinfo.get_goal_heuristic_info(name)
      true}, {false})            
  
  
  
  // Applies rule_name with no prior switches, no arguments and a real rule test, since Notestres
  // is ignored when no_test is false; silentp true makes every failure quiet.
  def heu_apply(rule_name : String, heu_name : String, seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = heu_switch_test_silentp(Nil, false,false,rule_name,Emptyarg,Notestres,heu_name, (x => ()),true, seq,goalinfo,devinfo)

}
