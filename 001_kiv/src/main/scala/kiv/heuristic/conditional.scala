package kiv.heuristic

import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.proof.treeconstrs._
import kiv.rule._
import kiv.util.basicfuns._

object conditional {

  private val NameConditionalLeftSplit = "conditional left split"
  private val NameConditionalRightSplit = "conditional right split"

  // Priorities how to instantiate the left split rule
  private val leftRules: List[(String, ((Seq, Goalinfo, Devinfo, Rulearg) => Testresult))] =
    // List order is the priority: findRule takes the first rule whose test succeeds.
    List(("if left", kiv.rule.conditional.conditional_l_test_arg),
      ("or split left", kiv.rule.chooserule.or_split_l_test_arg),
      ("when split left", kiv.rule.WhenSplitLeftRule.checkArguments _))

  // Priorities how to instantiate the right split rule
  private val rightRules: List[(String, ((Seq, Goalinfo, Devinfo, Rulearg) => Testresult))] =
    List(("if right", kiv.rule.conditional.conditional_r_test_arg),
      ("or split right", kiv.rule.chooserule.or_split_r_test_arg),
      ("when split right", kiv.rule.WhenSplitRightRule.checkArguments _))

  def get_pos_cond_ant(pos: Int, max: Int, seq: Seq, info: Goalinfo, devinfo : Devinfo): (Int, (Boolean, (String, Testresult))) =
    // Fails once every main formula up to max has been tested.
    if (pos > max)
      fail
    else {
      val res1 = kiv.rule.conditional.conditional_pos_l_test_arg(seq, info, devinfo, Emptyarg)
      // The positive variant is tested before the negative one, so it wins when both apply.
      if (!res1.notestresp) (pos, (true, ("pos", res1)))
      else {
        val res2 = kiv.rule.conditional.conditional_neg_l_test_arg(seq, info, devinfo, Emptyarg)
        if (!res2.notestresp) (pos, (true, ("neg", res2)))
        else {
          // Drop the head formula so the next one is tested at the front; pos keeps counting
          // positions in the original sequent, so a match at the third original formula returns
          // pos 3.
          val seq1 = mkseq(mkfl1(seq.ant.fmalist1.tail), seq.suc)
          // The goal info is shrunk the same way to stay aligned with the shortened antecedent.
          val info1 = info.del_antfmainfos.dec_antmainfmano
          get_pos_cond_ant(pos + 1, max, seq1, info1, devinfo)
        }
      }
    }

  def get_pos_cond_suc(pos: Int, max: Int, seq: Seq, info: Goalinfo, devinfo : Devinfo): (Int, (Boolean, (String, Testresult))) =
    if (pos > max)
      fail
    else {
      val res1 = kiv.rule.conditional.conditional_pos_r_test_arg(seq, info, devinfo, Emptyarg)
      if (!res1.notestresp) (pos, (false, ("pos", res1)))
      else {
        val res2 = kiv.rule.conditional.conditional_neg_r_test_arg(seq, info, devinfo, Emptyarg)
        if (!res2.notestresp) (pos, (false, ("neg", res2)))
        else {
          val seq1 = mkseq(seq.ant, mkfl1(seq.suc.fmalist1.tail))
          val info1 = info.del_sucfmainfos.dec_sucmainfmano
          get_pos_cond_suc(pos + 1, max, seq1, info1, devinfo)
        }
      }
    }

  def get_pos_cond(seq: Seq, info: Goalinfo, devinfo : Devinfo) : (Int, (Boolean, (String, Testresult))) = {

    val ant_no = info.antmainfmano
    val suc_no = info.sucmainfmano
    val ante = seq.ant.fmalist1
    val succe = seq.suc.fmalist1

    // With main formulas on both sides, the antecedent is searched first and the succedent only if
    // that fails.
    if (ant_no == 0)
      if (suc_no == 0)
        fail
      else
      // 2 since first formula already tried
        get_pos_cond_suc(2, suc_no, mkseq(mkfl1(ante), mkfl1(succe.tail)),
          info.del_sucfmainfos.dec_sucmainfmano, devinfo)
    else if (suc_no == 0)
    // 2 since first formula already tried
      get_pos_cond_ant(2, ant_no, mkseq(mkfl1(ante.tail), mkfl1(succe)),
        info.del_antfmainfos.dec_antmainfmano, devinfo)
    else orl(get_pos_cond_ant(2, ant_no, mkseq(mkfl1(ante.tail), mkfl1(succe.tail)),
      info.del_antfmainfos.dec_antmainfmano.del_sucfmainfos.dec_sucmainfmano, devinfo),
      get_pos_cond_suc(2, suc_no, mkseq(mkfl1(ante.tail), mkfl1(succe.tail)),
        info.del_antfmainfos.dec_antmainfmano.del_sucfmainfos.dec_sucmainfmano, devinfo))
  }
  

  def h_conditional(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val goaltype = goalinfo.goaltype
    // Only main goals are handled; any other goal type fails.
    if (goaltype != Maingoaltype) fail
    else {
      val (sysinfo, base)     = (devinfo.devinfosysinfo, devinfo.devinfobase)
      val pos = get_pos_cond(seq, goalinfo, devinfo)
      // The Boolean is true for the antecedent, and the tag records which variant matched.
      val ru = if (pos._2._2._1 == "neg")
        if (pos._2._1) "if negative left" else "if negative right"
      else if (pos._2._2._1 == "pos")
        if (pos._2._1) "if positive left" else "if positive right"
      else fail
      // The position counts from the start of the original sequent, not the shortened one used in
      // the search.
      val the_pos = Fmapos(if (pos._2._1) Leftloc else Rightloc,pos._1)
      val test_res = pos._2._2._2
      heuristicswitch.heu_switch(Nil,true,true, ru, Fmaposarg(the_pos), test_res, "conditional",
        seq, goalinfo, devinfo)
    }
  }
  
    /**
   * Searches for an applicable conditional rule for an goal and applies the found rule to the goal.
   * @param leftLoc true if the left rule should be applied.
   * @param seq The goal sequent
   * @param goalInfo The goal info about the sequent.
   * @param devInfo The proof system information.
   * @return The new proof system info.
   */
  def h_conditional_split(leftLoc : Boolean)(seq: Seq, goalInfo : Goalinfo, devInfo : Devinfo): Devinfo = {
    val goaltype = goalInfo.goaltype
    if (goaltype == Maingoaltype) {
      val testRes = findRule(leftLoc, seq, goalInfo, devInfo)
      // Fails when no rule on the chosen side passes its test.
      if (testRes.isEmpty)
        fail
      else {
        val ruleName = if (leftLoc) NameConditionalLeftSplit else NameConditionalRightSplit
        heuristicswitch.heu_switch(Nil,true,true,testRes.get._1, Emptyarg, testRes.get._2, ruleName,
          seq, goalInfo, devInfo)
      }
    }
    else
      fail
  }

  /**
   * Applies a left rule to an goal.
   */
  def h_conditional_l_split(seq: Seq, goalInfo : Goalinfo, devInfo : Devinfo): Devinfo =
    h_conditional_split(leftLoc = true)(seq, goalInfo, devInfo)

  /**
   * Applies a right rule to an goal.
   */
  def h_conditional_r_split(seq: Seq, goalInfo : Goalinfo, devInfo : Devinfo): Devinfo =
    h_conditional_split(leftLoc = false)(seq, goalInfo, devInfo)


  /**
   * Returns the first rule of the given side, in priority order, whose argument test succeeds, together with its test result.
   */
  private def findRule(leftLoc: Boolean, seq: Seq, goalInfo: Goalinfo, devInfo: Devinfo): Option[(String, Testresult)] = {
    val rules = if (leftLoc) leftRules else rightRules
    for ((ruleName, testArg) <- rules) {
      val testResult = testArg(seq, goalInfo, devInfo, Emptyarg)
      if (testResult.oktestresp)
        // Returns at the first success, so lower-priority rules are never tested.
        return Some(ruleName, testResult)
    }
    None
  }


}
