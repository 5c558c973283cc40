/*
 * Prestep heuristics for temporal-logic goals: they pick a tl rule at a main formula position and
 * pass it to heuristicswitch.heu_switch. The five step, split and unwind entry points take
 * positions from prestep_all_posses and try each one through primitive.tryf. For each position
 * they use one of two helpers: heu_prestep_h takes the first rule whose argument check passes.
 * heu_prestep_prog_once also records each pair of rule name and program in the goal's heuristic
 * info, under the heuristic's name, so that the pair is not applied again. h_tl_prefix_cut instead
 * proposes a cut when the simplifier decides neither the formula nor its negation. Every failure
 * is signalled by throwing basicfuns.fail.
 */
package kiv.heuristic

import kiv.util.{basicfuns, primitive, stringfuns}
import kiv.tl.tlrules
import kiv.expr.{Expr, exprfuns}
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Maingoaltype, Seq, treeconstrs}
import kiv.rule.{Anyrule, Fmaarg, Fmapos, Fmaposarg, Leftloc, Notestres, Oktestres, Rightloc, Rule, Rulearg}
import kiv.simplifier.{Forwardsimpinfo, plsimplifier}

import scala.annotation.tailrec

object tlprestep {

  // rule lists for the prestep heuristics, looked up by name
  // in their left and right variants

  val nostep_nosplit_rule_names = List("tl if* positive","tl if* negative","tl while* exit",
                                       "tl let","tl or","tl ipar","tl nfipar")
  /**
   * Each entry is the rule whose name is the list entry with " left" appended, so "tl let" maps to
   * the rule "tl let left". The list keeps the order of the names, which is the order the helpers
   * try the rules in.
   */
  val nostep_nosplit_left_rules = nostep_nosplit_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " left")) == x.name), tlrules.all_tl_rules))
  val nostep_nosplit_right_rules = nostep_nosplit_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " right")) == x.name), tlrules.all_tl_rules))

  /**
   * Split rules; h_tl_nostep_split hands these to heu_prestep_prog_once, so each is applied at
   * most once per program.
   */
  val nostep_split_rule_names = List("tl choose","tl if*","tl or split","tl ipar split","tl nfipar split")
  val nostep_split_left_rules = nostep_split_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " left")) == x.name), tlrules.all_tl_rules))
  val nostep_split_right_rules = nostep_split_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " right")) == x.name), tlrules.all_tl_rules))

  /**
   * Used by h_tl_step_nosplit through heu_prestep_h, in this order.
   */
  val step_nosplit_rule_names = List("tl assign","tl skip","tl while exit","tl if positive","tl if negative")
  val step_nosplit_left_rules = step_nosplit_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " left")) == x.name), tlrules.all_tl_rules))
  val step_nosplit_right_rules = step_nosplit_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " right")) == x.name), tlrules.all_tl_rules))

  /**
   * Single-rule lists used by h_tl_step_split.
   */
  val step_split_rule_names = List("tl if")
  val step_split_left_rules = step_split_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " left")) == x.name), tlrules.all_tl_rules))
  val step_split_right_rules = step_split_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " right")) == x.name), tlrules.all_tl_rules))

  /**
   * Loop rules for h_tl_unwind, tried in this order with the once-per-program record.
   */
  val prestep_unwind_rule_names = List("tl while unwind","tl while* unwind","tl while","tl while*","tl await")
  val prestep_unwind_left_rules = prestep_unwind_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " left")) == x.name), tlrules.all_tl_rules))
  val prestep_unwind_right_rules = prestep_unwind_rule_names.map(rule_name => primitive.find(((x : Anyrule) => stringfuns.concat(List(rule_name, " right")) == x.name), tlrules.all_tl_rules))

  /**
   * Builds an interleaved list of main positions, one index at a time. With antmainfmano 2 and
   * sucmainfmano 1 the result is Leftloc 1, Rightloc 1, Leftloc 2, and the recursion stops at n 3,
   * where neither side applies. If both counts are 0 the list is empty; a non-main goal throws
   * basicfuns.fail.
   */
  def prestep_all_posses(goalinfo : Goalinfo) : List[Fmapos] = {
    if(goalinfo.goaltype == Maingoaltype) {
      val antno = goalinfo.antmainfmano
      val sucno = goalinfo.sucmainfmano
      def allpossesfun(n : Int) : List[Fmapos] = {
        val firstposli = (if(n <= antno) List(Fmapos(Leftloc, n)) else Nil ) ::: (if(n <= sucno) List(Fmapos(Rightloc, n) ) else Nil)
        if(!firstposli.isEmpty) firstposli ::: allpossesfun(n+1) else Nil
      }
      allpossesfun(1)
    }
    else throw(basicfuns.fail)
  }


  /**
   * Tries the rules in list order on the single position fposarg. The first rule whose
   * checkArguments result is not notest goes to heu_switch together with its name and test result.
   * An empty or exhausted list throws basicfuns.fail; the tail recursion keeps long lists from
   * growing the stack.
   */
  @tailrec
  def heu_prestep_h(red_list : List[Anyrule], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, fposarg : Rulearg, heuname : String) : Devinfo = {
    if(red_list.isEmpty) throw(basicfuns.fail)
    else {
      val redu = red_list.head
      val red_test = redu.checkArguments _
      val red_rule = () => redu.asInstanceOf[Rule]
      val test_res=red_test(seq, goalinfo, devinfo, fposarg)
      if(!test_res.notestresp) 
        heuristicswitch.heu_switch(Nil,true,true,redu.name,fposarg,test_res,heuname,seq,goalinfo,devinfo)
      else heu_prestep_h(red_list.tail, seq, goalinfo, devinfo, fposarg, heuname)
    }
  }

  // heuristic for unwinding: a rule is applied at most once to the same program,
  // the pairs of rule name and program are kept in the goal's heuristic info
  def heu_prestep_prog_once(red_list : List[Anyrule], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, fposarg : Rulearg, heuname : String) : Devinfo = {
    // An exhausted list fails; each rejected case below moves on to the next rule at the same
    // position, not to the next position.
    if(red_list.isEmpty) throw(basicfuns.fail)
    else {
      val redu = red_list.head
      val red_test = redu.checkArguments _
      val red_rule = () => redu.asInstanceOf[Rule]
      val test_res=red_test(seq, goalinfo, devinfo, fposarg)
      if(!test_res.notestresp) {
        val phi = seq.select_fpos(fposarg.thefmapos)
        // Only a boxed program that is neither rgdiap nor a program variable is tracked; for any
        // other formula this rule is skipped even though its check passed.
        if(phi.rgboxp && !phi.rgdiap && !phi.varprogexprp) {
          val prog = phi.prog
          val rulenameprog = (redu.name, prog)
          // Pairs already used on this goal are stored under heuname; orl supplies Nil as the
          // fallback.
          val rnplist = basicfuns.orl(goalinfo.get_goal_heuristic_info(heuname).rulenameproglist, Nil)
          if(rnplist.contains(rulenameprog)) 
            heu_prestep_prog_once(red_list.tail, seq, goalinfo, devinfo, fposarg, heuname)
          else {
            // The new pair is prepended, and only goalinfo0 is passed on, so the record travels
            // with this step into heu_switch.
            val goalinfo0 = goalinfo.set_goal_heuristic_info(heuname, Lunwindinfo(rulenameprog :: rnplist))
            heuristicswitch.heu_switch(Nil,true,true,redu.name,fposarg,test_res,heuname,seq,goalinfo0,devinfo)
          }
        }
        else heu_prestep_prog_once(red_list.tail, seq, goalinfo, devinfo, fposarg, heuname)
      }
      else heu_prestep_prog_once(red_list.tail, seq, goalinfo, devinfo, fposarg, heuname)
    }
  }		

  // heuristics for tl

  def h_tl_nostep_nosplit(seq: Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val allfposses = prestep_all_posses(goalinfo)
    // Positions are tried in prestep_all_posses order, each with the left or right rule list that
    // matches its side.
    primitive.tryf(((fpos : Fmapos) => heu_prestep_h(if (fpos.theloc.leftlocp) nostep_nosplit_left_rules else nostep_nosplit_right_rules, seq, goalinfo, devinfo, Fmaposarg(fpos), "tl nosplit")), allfposses)
  }

  def h_tl_nostep_split(seq: Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val allfposses = prestep_all_posses(goalinfo)
    // Uses the once-per-program helper, so its records are kept under the key "tl split".
    primitive.tryf(((fpos : Fmapos) => heu_prestep_prog_once(if (fpos.theloc.leftlocp) nostep_split_left_rules else nostep_split_right_rules, seq, goalinfo, devinfo, Fmaposarg(fpos), "tl split")), allfposses)
  }

  def h_tl_step_nosplit(seq: Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val allfposses = prestep_all_posses(goalinfo)
    primitive.tryf(((fpos : Fmapos) => heu_prestep_h(if (fpos.theloc.leftlocp) step_nosplit_left_rules else step_nosplit_right_rules, seq, goalinfo, devinfo, Fmaposarg(fpos), "tl step nosplit")), allfposses)
  }

  def h_tl_step_split(seq: Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val allfposses = prestep_all_posses(goalinfo)
    // Unlike h_tl_nostep_split, this variant uses heu_prestep_h and keeps no program record.
    primitive.tryf(((fpos : Fmapos) => heu_prestep_h(if (fpos.theloc.leftlocp) step_split_left_rules else step_split_right_rules, seq, goalinfo, devinfo, Fmaposarg(fpos), "tl step split")), allfposses)
  }

  def h_tl_unwind(seq: Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val allfposses = prestep_all_posses(goalinfo)
    // Records are kept under "tl unwind", so on this goal each loop rule unwinds a given program
    // at most once.
    primitive.tryf(((fpos : Fmapos) => heu_prestep_prog_once(if (fpos.theloc.leftlocp) prestep_unwind_left_rules else prestep_unwind_right_rules, seq, goalinfo, devinfo, Fmaposarg(fpos), "tl unwind")), allfposses)
  }

  def h_tl_prefix_cut(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val goaltype = goalinfo.goaltype
    if(goaltype==Maingoaltype) {
      // The first tlprefixp formula of the succedent is taken; its fma2 is the candidate cut
      // formula.
      val phi = primitive.find(((x : Expr) => x.tlprefixp), seq.suc.fmalist1)
      val test = phi.fma2
      // Proceeds only if some antecedent formula is an until whose fma2 equals that candidate.
      if(seq.ant.fmalist1.exists(x => x.untilp && x.fma2==test)) {
        // with an induction hypothesis one more antecedent formula is skipped
        val no = if(goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
        // Drops the leading main antecedent formulas. With antmainfmano 2 and an induction
        // hypothesis, no is 3, so the test sequent keeps the fourth antecedent formula onwards and
        // has an empty succedent.
        val new_ant = treeconstrs.mkfl1(seq.ant.fmalist1.drop(no))
        val testseq = treeconstrs.mkseq(new_ant, treeconstrs.mkfl1(Nil))
        // cut only if neither the formula nor its negation follows
        // from the remaining antecedent formulas alone
        val sysinfo = devinfo.devinfosysinfo
        val simpstuff = sysinfo.sysdatas.datasimp
        val syoptions = sysinfo.sysoptions
        val selvt = simpstuff.selvt
        // Forward simplification also uses the cut formulas stored under the "forward" heuristic
        // info, or none.
        val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules,basicfuns.orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist,Nil))
        // A failing simplifier call counts as Notestres through orl, the same as an undecided
        // result.
        val postest= basicfuns.orl(plsimplifier.logic_test_new(testseq,test,simpstuff,syoptions,initialforwardinfo,false), Notestres)
        val negtest= basicfuns.orl(plsimplifier.logic_test_new(testseq,exprfuns.mkneg(test),simpstuff,syoptions,initialforwardinfo,false), Notestres)
        // The cut goes to heu_switch with Oktestres and the formula as an Fmaarg, not as a
        // position.
        if(postest.notestresp && negtest.notestresp)
          heuristicswitch.heu_switch(Nil,true,true,"cut formula",Fmaarg(test),Oktestres,"tl prefix cut",seq,goalinfo,devinfo)
        else throw(basicfuns.fail)
      }
      else throw(basicfuns.fail)
    }
    else throw(basicfuns.fail)
  }

}
