/*
 * Implements the if-then-else proof rules for sequents, each with a test that checks whether it
 * applies and a rule that builds the refined proof tree. The plain right and left rules only need
 * an if formula at the chosen position. The positive and negative variants also ask the
 * propositional simplifier whether the if's condition, or its negation, follows from part of the
 * antecedent. Their rule functions expect that simplifier output in the test result. Every rule
 * function takes the tree from rotate_rule for the chosen position and refines premise 1 with the
 * first of three rule variants that works.
 */
package kiv.rule

import kiv.expr._
import kiv.expr.exprfuns.mkneg
import kiv.gui
import kiv.kivstate.{Devinfo, Systeminfo}
import kiv.proof.{Goalinfo, Seq}
import kiv.proof.treeconstrs._
import kiv.simplifier._
import kiv.util.basicfuns
import kiv.util.basicfuns._
import kiv.util.listfct._
import kiv.util.primitive._
import conditionalrules._

object conditional
{

  /**
   * Checks that the 1-based position is inside the side's formula list and that the formula there
   * is an if. An Fmapos on neither side sees an empty list, so any position fails the length
   * check. For example, position 2 on a succedent of 3 formulas passes the bound and checks
   * fmas(1).
   */
  def if_rule_test(pos : Fmapos, seq : Seq) =
    {
      val fmas = if (pos.theloc.leftlocp) seq.ant.fmalist1
                 else if (pos.theloc.rightlocp) seq.suc.fmalist1
                 else Nil;
      val the_pos = pos.thepos
      the_pos <= fmas.length && fmas(the_pos-1).asInstanceOf[TestsFctExpr].is_if
    }

//------------------------------
// Conditional-R
//------------------------------

  def conditional_r_test[A, B](seq : Seq, goalinfo : A, devinfo : B) : Testresult =
    // Succeeds when at least one succedent formula is an if, so an empty succedent gives
    // Notestres.
    if (seq.suc.fmalist1.exists(x => x.asInstanceOf[TestsFctExpr].is_if)) Oktestres else Notestres
  def conditional_r_test_arg[A, B](seq : Seq, goalinfo : A, devinfo : B,
                                   arg : Rulearg) : Testresult =
    // A formula-position argument must point into the succedent at an if. An empty argument means
    // the first succedent formula. Any other argument kind fails.
    if (if (arg.fmaposargp) arg.thefmapos.theloc.rightlocp && if_rule_test(arg.thefmapos, seq)
        else arg.emptyargp && if_rule_test(Fmapos(Rightloc, 1), seq))
      Oktestres
    else Notestres


   def conditional_r_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B, arg : Rulearg) : Ruleresult =
    {
      // Uses the same default as the test, so a test and rule called with Emptyarg agree on the
      // formula.
      val the_pos = if (arg.emptyargp) Fmapos(Rightloc, 1) else arg.thefmapos
      val pos = the_pos.thepos
      val anteclength = seq.ant.fmalist1.length
      val tree = rotate_rule(List(the_pos), seq)
      // orl tries refinement with conditional_drf, then conditional_sdrf, then conditional_brf,
      // keeping the first that works.
      val tree1 = orl( tree.refine(1, conditional_drf), tree.refine(1, conditional_sdrf),
                      tree.refine(1, conditional_brf) )
      Ruleresult("if right", tree1,
                 Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
    }

   def conditional_r_rule[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                devinfo : B) : Ruleresult =
    {
      // Pairs each succedent formula with its right-side position, numbered from 1; three formulas
      // get positions 1, 2 and 3.
      val fmas_pos = mapcar2((x:Expr, y:Int) => (x, Fmapos(Rightloc, y)) )(seq.suc.fmalist1, List.range(1, seq.suc.fmalist1.length+1))
      val good_fps = fmas_pos.filter(x => x._1.asInstanceOf[TestsFctExpr].is_if)
      val names = gui.outputfunctions.format_fmas(fsts(good_fps))
      // A single candidate is taken without asking. Otherwise the first component of the
      // button-list answer is used as a 1-based index into good_fps.
      val res = if (1 == names.length) 1 else gui.outputfunctions.print_buttonlist("Conditional",
                                             "If on which formula?", names)._1
      val afma_p = good_fps(res-1)
      val (afma, apos) = (afma_p._1, afma_p._2)
      conditional_r_rule_arg(seq, goalinfo, testres, devinfo, Fmaposarg(apos))
    }

//------------------------------
// Conditional-L
//------------------------------

  def conditional_l_test[A, B](seq : Seq, goalinfo : A, devinfo : B) : Testresult =
    // Mirrors conditional_r_test for the antecedent.
    if (seq.ant.fmalist1.exists(x => x.asInstanceOf[TestsFctExpr].is_if)) Oktestres else Notestres
  def conditional_l_test_arg[A, B](seq : Seq, goalinfo : A, devinfo : B,
                                   arg : Rulearg) : Testresult =
    // Same argument rules as the right test, but positions must be on the left, and the empty
    // argument means the first antecedent formula.
    if (if (arg.fmaposargp) arg.thefmapos.theloc.leftlocp && if_rule_test(arg.thefmapos, seq)
        else arg.emptyargp && if_rule_test(Fmapos(Leftloc, 1), seq))
      Oktestres
    else Notestres

   def conditional_l_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B, arg : Rulearg) : Ruleresult =
    {
      val the_pos = if (arg.emptyargp) Fmapos(Leftloc, 1) else arg.thefmapos
      val anteclength = seq.ant.fmalist1.length
      val pos = the_pos.thepos
      val tree = rotate_rule(List(the_pos), seq)
      // Left counterparts of the three right-side variants, tried in the same order.
      val tree1 = orl( tree.refine(1, conditional_dlf), tree.refine(1, conditional_sdlf),
                     tree.refine(1, conditional_blf) )
      Ruleresult("if left", tree1,
                 Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
    }

   def conditional_l_rule[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                devinfo : B) : Ruleresult =
    {
      // Numbers antecedent formulas from 1 as left positions, so the chosen position can go
      // straight into conditional_l_rule_arg.
      val fmas_pos = mapcar2((x:Expr, y:Int) => (x, Fmapos(Leftloc, y)) )(seq.ant.fmalist1, List.range(1, seq.ant.fmalist1.length+1))
      val good_fps = fmas_pos.filter(x => x._1.asInstanceOf[TestsFctExpr].is_if)
      val names = gui.outputfunctions.format_fmas(fsts(good_fps))
      val res = if (1 == names.length) 1 else gui.outputfunctions.print_buttonlist("Conditional",
                                             "If on which formula?", names)._1
      val afma_p = good_fps(res-1)
      val (afma, apos) = (afma_p._1, afma_p._2)
      conditional_l_rule_arg(seq, goalinfo, testres, devinfo, Fmaposarg(apos))
    }

 /**
  * True only when the heuristics list contains "symbolic execution" and heuristics are not
  * switched off. The pos/neg tests then return Notestres without calling the simplifier.
  */
 def no_sweat_conditional(sysinfo : Systeminfo) =
   sysinfo.currentheuristics.map(x => x._1).contains("symbolic execution") && !sysinfo.heuristicsoffp

//------------------------------
// Conditional-pos-r
//------------------------------

   def conditional_pos_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                                  arg : Rulearg): Testresult =
    // Reuses the plain right test, so the position is known to be in range and to hold an if
    // before it is indexed below.
    if (conditional_r_test_arg(seq, goalinfo, devinfo, arg).notestresp) Notestres
    else {
       val sysinfo = devinfo.devinfosysinfo
       val simpstuff = sysinfo.sysdatas.datasimp
       val the_pos = if (arg.emptyargp) Fmapos(Rightloc, 1) else arg.thefmapos
       // Takes the program of the if formula; its bxp is the branch condition tested below.
       val stm = seq.suc.fmalist1(the_pos.thepos-1).prog
       // Counts the leading antecedent formulas left out of the simplifier context, adding one
       // when goalinfo.indhypp holds. For example, antmainfmano 2 with indhypp drops the first 3
       // formulas.
       val no = if (goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
       val phi = stm.bxp
       // A condition without variables is tested with an empty antecedent, because no antecedent
       // formula is passed as context.
       val new_ant = if (phi.variables_expr.isEmpty) mkfl1(Nil) else mkfl1(seq.ant.fmalist1.drop(no))
       val new_seq = mkseq(new_ant, mkfl1(List(phi)))
       val syoptions = sysinfo.sysoptions
       val selvt = simpstuff.selvt
       // Forward simplification starts from the system's forward rules plus the cut formulas of
       // the goal's "forward" heuristic info, or Nil if that yields none.
       val initialforwardinfo =  Forwardsimpinfo(simpstuff.forwardrules,
         orl( goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil ))
       // With the logic test option off, the rule never applies. Otherwise the condition is tested
       // against the reduced antecedent, and a failed test becomes Notestres.
       if (!syoptions.logictestp) Notestres
       else orl( plsimplifier.logic_test_new(mkseq(new_ant, mkfl1(Nil)), phi, simpstuff,
                                             syoptions, initialforwardinfo, false),  Notestres )
    }

  def conditional_pos_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo): Testresult =
     // Tests only the default position, the first succedent formula.
     if (no_sweat_conditional(devinfo.devinfosysinfo)) Notestres
     else conditional_pos_r_test_arg( seq, goalinfo, devinfo, Emptyarg )

   def conditional_pos_r_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                        devinfo : B, arg : Rulearg) : Ruleresult =
    {
      // The positive rule depends on a test result produced by the simplifier; without one it
      // stops with break before any tree is built.
      if (!testres.simplifierresultp && !testres.extrasimplifierresultp)
        break("Hey! No used simplifier rules in conditional-pos-r-rule-arg!")
      else ();
      val the_pos = if (arg.emptyargp) Fmapos(Rightloc, 1) else arg.thefmapos
      val pos = the_pos.thepos
      val tree = rotate_rule(List(the_pos), seq)
      // Positive variants of the right rule, tried in the same three-step order as the plain rule.
      val tree1 = orl( tree.refine(1, conditional_pos_drf), tree.refine(1, conditional_pos_sdrf),
                      tree.refine(1, conditional_pos_brf) )
      Ruleresult("if positive right", tree1,
                 Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
    }

   def conditional_pos_r_rule[A, B](tree : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B) : Ruleresult =
    // The empty argument selects the first succedent formula, matching conditional_pos_r_test.
    conditional_pos_r_rule_arg(tree, goalinfo, testres, devinfo, Emptyarg)

//------------------------------
// Conditional-neg-r
//------------------------------

   def conditional_neg_r_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                                  arg : Rulearg) : Testresult =
    // Same checks and context as the positive right test; only the formula handed to the
    // simplifier differs.
    if (conditional_r_test_arg(seq, goalinfo, devinfo, arg).notestresp) Notestres
    else {
       val sysinfo = devinfo.devinfosysinfo
       val simpstuff = sysinfo.sysdatas.datasimp
       val the_pos = if (arg.emptyargp) Fmapos(Rightloc, 1) else arg.thefmapos
       val stm = seq.suc.fmalist1(the_pos.thepos-1).prog
       val no = if (goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
       val phi = stm.bxp
       val new_ant = if (phi.variables_expr.isEmpty) mkfl1(Nil) else mkfl1(seq.ant.fmalist1.drop(no))
       val new_seq = mkseq(new_ant, mkfl1(List(mkneg(phi))))
       val syoptions = sysinfo.sysoptions
       val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules,
                                                orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil))
       if (!syoptions.logictestp) Notestres else
       {
           // Passes phi.negate, so the test succeeds when the negated condition follows from the
           // context.
           basicfuns.orl( plsimplifier.logic_test_new(mkseq(new_ant, mkfl1(Nil)), phi.negate, simpstuff,
               syoptions, initialforwardinfo, false),
             Notestres ) }
    }

  def conditional_neg_r_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (no_sweat_conditional(devinfo.devinfosysinfo)) Notestres
    else  conditional_neg_r_test_arg( seq, goalinfo, devinfo, Emptyarg )

   def conditional_neg_r_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                        devinfo : B, arg : Rulearg) : Ruleresult =
    {
      // Same requirement as the positive rule: the test result must carry simplifier output.
      if (!testres.simplifierresultp && !testres.extrasimplifierresultp)
        break("Hey! No used simplifier rules in conditional-neg-r-rule-arg!")
      else ();
      val the_pos = if (arg.emptyargp) Fmapos(Rightloc, 1) else arg.thefmapos
      val pos = the_pos.thepos
      val tree = rotate_rule(List(the_pos), seq)
      // Negative right variants, tried in order.
      val tree1 = orl( tree.refine(1, conditional_neg_drf), tree.refine(1, conditional_neg_sdrf),
                      tree.refine(1, conditional_neg_brf) )
      Ruleresult("if negative right", tree1,
                 Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
    }

   def conditional_neg_r_rule[A, B](tree : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B) : Ruleresult =
    conditional_neg_r_rule_arg(tree, goalinfo, testres, devinfo, Emptyarg)

//------------------------------
// Conditional-pos-l
//------------------------------

   def conditional_pos_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                                  arg : Rulearg) : Testresult =
    // Left counterpart of the positive right test; the if formula is read from the antecedent.
    if (conditional_l_test_arg(seq, goalinfo, devinfo, arg).notestresp) Notestres
    else {
       val sysinfo = devinfo.devinfosysinfo
       val simpstuff = sysinfo.sysdatas.datasimp
       val the_pos = if (arg.emptyargp) Fmapos(Leftloc, 1) else arg.thefmapos
       // Index comes from the left position, already checked against the antecedent length by
       // conditional_l_test_arg.
       val stm = seq.ant.fmalist1(the_pos.thepos-1).prog
       val no = if (goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
       val phi = stm.bxp
       // Same antecedent reduction as on the right: formulas before index no are dropped, and a
       // variable-free condition gets no context.
       val new_ant = if (phi.variables_expr.isEmpty) mkfl1(Nil) else mkfl1(seq.ant.fmalist1.drop(no))
       val new_seq = mkseq(new_ant, mkfl1(List(phi)))
       val syoptions = sysinfo.sysoptions
       val initialforwardinfo =  Forwardsimpinfo(simpstuff.forwardrules,
                                                 orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil))
       if (!syoptions.logictestp) Notestres else {
         // Tests the condition itself, so success means the then-branch is selected by the
         // positive left rule.
         basicfuns.orl( plsimplifier.logic_test_new(mkseq(new_ant, mkfl1(Nil)), phi, simpstuff,
                                                    syoptions, initialforwardinfo, false),
                        Notestres ) }
    }

  def conditional_pos_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (no_sweat_conditional(devinfo.devinfosysinfo)) Notestres
    else conditional_pos_l_test_arg( seq, goalinfo, devinfo, Emptyarg )

   def conditional_pos_l_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                        devinfo : B, arg : Rulearg) : Ruleresult =
      {
        // Refuses to build the tree unless the test result came from the simplifier.
        if (!testres.simplifierresultp && !testres.extrasimplifierresultp)
          break("Hey! No used simplifier rules in conditional-pos-l-rule-arg!")
        else ();
        val the_pos = if (arg.emptyargp) Fmapos(Leftloc, 1) else arg.thefmapos
        val pos = the_pos.thepos
        val tree = rotate_rule(List(the_pos), seq)
        // Positive left variants, tried in order.
        val tree1 = orl( tree.refine(1, conditional_pos_dlf), tree.refine(1, conditional_pos_sdlf),
                        tree.refine(1, conditional_pos_blf) )
        Ruleresult("if positive left", tree1,
                   Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
      }

   def conditional_pos_l_rule[A, B](tree : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B) : Ruleresult =
    conditional_pos_l_rule_arg(tree, goalinfo, testres, devinfo, Emptyarg)

//------------------------------
// Conditional-neg-l
//------------------------------

   def conditional_neg_l_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo,
                                  arg : Rulearg) : Testresult =
    // Left counterpart of the negative right test, built on the plain left test.
    if (conditional_l_test_arg(seq, goalinfo, devinfo, arg).notestresp) Notestres
    else {
       val sysinfo = devinfo.devinfosysinfo
       val simpstuff = sysinfo.sysdatas.datasimp
       val the_pos = if (arg.emptyargp) Fmapos(Leftloc, 1) else arg.thefmapos
       val stm = seq.ant.fmalist1(the_pos.thepos-1).prog
       val no = if (goalinfo.indhypp) 1 + goalinfo.antmainfmano else goalinfo.antmainfmano
       val phi = stm.bxp
       val new_ant = if (phi.variables_expr.isEmpty) mkfl1(Nil) else mkfl1(seq.ant.fmalist1.drop(no))
       val new_seq = mkseq(new_ant, mkfl1(List(mkneg(phi))))
       val syoptions = sysinfo.sysoptions
       val initialforwardinfo = Forwardsimpinfo(simpstuff.forwardrules,
                                                orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil))
       if (!syoptions.logictestp) Notestres else
       {
         // The negated condition is the simplifier goal, as in conditional_neg_r_test_arg.
         basicfuns.orl( plsimplifier.logic_test_new(mkseq(new_ant, mkfl1(Nil)), phi.negate, simpstuff,
                                                    syoptions, initialforwardinfo, false),
                        Notestres ) }
    }

  def conditional_neg_l_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (no_sweat_conditional(devinfo.devinfosysinfo)) Notestres
    else conditional_neg_l_test_arg( seq, goalinfo, devinfo, Emptyarg )

   def conditional_neg_l_rule_arg[A, B](seq : Seq, goalinfo : A, testres : Testresult,
                                        devinfo : B, arg : Rulearg) : Ruleresult =
    {
      // Same simplifier-result requirement as the other positive and negative rules.
      if (!testres.simplifierresultp && !testres.extrasimplifierresultp)
        break("Hey! No used simplifier rules in conditional-neg-l-rule-arg!")
      else ();
      val the_pos = if (arg.emptyargp) Fmapos(Leftloc, 1) else arg.thefmapos
      val pos = the_pos.thepos
      val tree = rotate_rule(List(the_pos), seq)
      // Negative left variants, tried in order, with the result recorded under "if negative left".
      val tree1 = orl( tree.refine(1, conditional_neg_dlf), tree.refine(1, conditional_neg_sdlf),
                      tree.refine(1, conditional_neg_blf) )
      Ruleresult("if negative left", tree1,
                 Refineredtype, Fmaposarg(the_pos), Fmaposrestarg(the_pos), testres)
    }

   def conditional_neg_l_rule[A, B](tree : Seq, goalinfo : A, testres : Testresult,
                                    devinfo : B) : Ruleresult =
    // The empty argument selects the first antecedent formula, matching conditional_neg_l_test.
    conditional_neg_l_rule_arg(tree, goalinfo, testres, devinfo, Emptyarg)

}
