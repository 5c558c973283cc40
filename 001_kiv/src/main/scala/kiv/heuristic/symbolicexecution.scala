/*
 * Picks the next proof rule for main goals in two heuristics, symbolic execution and splitting,
 * and hands it to heu_switch with a reason label. h_symbolic_execution builds a rule list from the
 * partial-rules system option and lets heu_symbolic_execution_h apply the first rule whose
 * argument check passes. Otherwise, through orl, it looks for an assignment formula and uses
 * "assign left" or "assign right" at that formula's position. h_split looks up the first
 * splittable formula, antecedent before succedent, and uses "split left" or "split right".
 */
package kiv.heuristic

import kiv.expr.formulafct
import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.rule._
import kiv.rule.assignrule.assign_test_phi
import kiv.rule.kivrules.{get_rule, all_rules => rules}
import kiv.heuristic.heuristicswitch._
import kiv.util.basicfuns._
import kiv.util.primitive._

object symbolicexecution {

 /*###################################################################################
 # Symbolic Execution
 ###################################################################################*/

def h_symbolic_execution (seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo)  =
   // Only main goals are handled; any other goal type fails right away.
   if (goalinfo.goaltype != Maingoaltype) fail else
   orl (heu_symbolic_execution_h (symbolic_execution_rules(devinfo.devinfosysinfo.sysoptions.usepartialrulesp), seq, goalinfo, devinfo),
        {val ant_fmas = seq.ant.fmalist1
         val suc_fmas = seq.suc.fmalist1
         // position_test gives 0 when no formula matches, so a nonzero value is a real position;
         // the antecedent is searched first, so a left match wins over a right one.
         val ant_pos  = position_test (assign_test_phi, ant_fmas)
         val antp     = 0 != ant_pos
         val the_pos  = if (antp) ant_pos else position_test (assign_test_phi, suc_fmas)
         if (0 == the_pos) fail else
         {val ru_nam = if (antp) "assign left" else "assign right"
          val ru_arg = if (antp) Fmaposarg (Fmapos (Leftloc,the_pos))
                       else Fmaposarg (Fmapos (Rightloc,the_pos))
          heu_switch(Nil,true,true,ru_nam,ru_arg, Oktestres, "symbolic execution",seq,goalinfo,devinfo)}})

def heu_symbolic_execution_h (red_list : List[Anyrule], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
   // Running out of rules means no rule is applicable, so the heuristic fails.
   red_list match {case List() => fail
                   case redu::redul =>
                      val test_res = redu.checkArguments(seq,goalinfo,devinfo,Emptyarg)
                      // Rules are tried in list order, so earlier names take priority; the first
                      // check whose result is not notestres is applied with no argument.
                      if (! test_res.notestresp)
                         heu_switch(Nil,true,true,redu.name,Emptyarg, test_res, "symbolic execution",seq,goalinfo,devinfo)
                      else heu_symbolic_execution_h (redul, seq, goalinfo, devinfo)}

/**
 * The flag picks the list: partial adds let rules but leaves out vardecls and when rules. The same
 * flag is passed to get_rule.
 */
def symbolic_execution_rules (usepartialrulesp : Boolean) =
   (if (usepartialrulesp) List("assign right", "assign left", "abort right", "abort left",
                               "skip right", "skip left", "if positive right", "if negative right",

                               "if positive left", "if negative left",
                               "let right", "let left",

                               "choose left", "choose right",
                               "or left", "or right",
                               "invariant right")
                    else List("assign right", "assign left", "abort right", "abort left",
                              "skip right", "skip left", "if positive right", "if negative right",
                              "if positive left", "if negative left", "vardecls right",
                               "vardecls left",
                              "choose left", "choose right",
                              "or left", "or right",
                              "invariant right","when right","when left")).map(get_rule(_,rules,usepartialrulesp))

 /*###################################################################################
 # Split Heuristic
 #
 # Checks whether the splitrule is applicable on any formulas.
 # Yes: split rule is returned for application
 # No : fails
 ###################################################################################*/

 def h_split (seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo)  =
   goalinfo.goaltype match {
      case Maingoaltype =>
         // The antecedent is searched first; the succedent is only the other branch of orl.
         val fma_pos = orl(formulafct.get_first_split(seq.ant.fmalist1,Leftloc),
                           formulafct.get_first_split(seq.suc.fmalist1,Rightloc))
         // The location of the found formula, not the side searched, picks the rule name.
         val rule_name = if (fma_pos.theloc.leftlocp) "split left" else "split right"
         heu_switch(Nil,true,true,rule_name,Fmaposarg(fma_pos), Oktestres, "split",seq,goalinfo,devinfo)
   case _ => fail}

}
