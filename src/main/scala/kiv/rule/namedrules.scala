package kiv.rule

import kiv.kivstate.Devinfo
import kiv.proof.{Fmainfo, Goalinfo, Seq, Text, Tree}
import kiv.proof.treeconstrs.{mkseq, mkvtree}
import kiv.util.basicfuns.{fail, orl}

/**
 * The rules "cut formula" and "weakening" as their callers apply them: always with an argument
 * (the cut formula; the positions of the formulas to drop); and the rule "simplifier".
 */
object namedrules {

  /* cut formula: premise 1 assumes the formula (first in the antecedent), premise 2 proves it
     (first in the succedent). */
  def cut_formula_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = Notestres
  def cut_formula_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if (arg.fmaargp) Oktestres else Notestres
  def cut_formula_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = fail()
  def cut_formula_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val phi = arg.thefmaarg
    val prems = List(mkseq(phi :: seq.ant, seq.suc), mkseq(seq.ant, phi :: seq.suc))
    Ruleresult("cut formula", mkvtree(seq, prems, Text("cut formula")), Refineredtype, arg, Emptyrestarg, testres)
  }
  /** The cut formula gets a fresh info in front of the side it was put in. */
  def update_cut_formula(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] =
    List(goalinfo.setAntfmainfos(Fmainfo.default_fmainfo :: goalinfo.antfmainfos),
         goalinfo.setSucfmainfos(Fmainfo.default_fmainfo :: goalinfo.sucfmainfos))

  /* weakening: one premise, the goal without the formulas at the positions. */
  private def drop_positions[A](loc : Fmaloc, fposs : List[Fmapos], l : List[A]) : List[A] = {
    val nos = fposs.filter(_.theloc == loc).map(_.thepos)
    l.zipWithIndex.filterNot(x => nos.contains(x._2 + 1)).map(_._1)
  }
  private def valid_position(seq : Seq)(fpos : Fmapos) : Boolean =
    fpos.thepos >= 1 && fpos.thepos <= (if (fpos.theloc.leftlocp) seq.ant else seq.suc).length

  def weakening_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = Notestres
  def weakening_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if (arg.fmaposlistargp && arg.thefmaposlist.nonEmpty && arg.thefmaposlist.forall(valid_position(seq))) Oktestres
    else Notestres
  def weakening_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult = fail()
  def weakening_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val fposs = arg.thefmaposlist
    val prem = mkseq(drop_positions(Leftloc, fposs, seq.ant), drop_positions(Rightloc, fposs, seq.suc))
    Ruleresult("weakening", mkvtree(seq, List(prem), Text("weakening")), Refineredtype, arg, Fmaposlistrestarg(fposs), testres)
  }
  /** The infos of the dropped formulas go; a dropped main formula lowers the number of main formulas. */
  def update_weakening(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] = {
    val fposs = restarg.thefmaposlistrestarg
    def mains(loc : Fmaloc, no : Int) = no - fposs.count(p => p.theloc == loc && p.thepos <= no)
    List(goalinfo.setAntfmainfos(drop_positions(Leftloc, fposs, goalinfo.antfmainfos))
                 .setSucfmainfos(drop_positions(Rightloc, fposs, goalinfo.sucfmainfos))
                 .setAntmainfmano(mains(Leftloc, goalinfo.antmainfmano))
                 .setSucmainfmano(mains(Rightloc, goalinfo.sucmainfmano)))
  }

  /*
   * simplifier: the goal simplified (simplify_seq_ext) and put back into normal form; no premise if
   * it closes. Applies only if the simplifier changes the goal. The test result holds the tree and
   * the rules used; the new goal info is handed to the update.
   */
  private def simplify(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : (Simplifierresult, List[Goalinfo]) = {
    val sysinfo = devinfo.devinfosysinfo
    val simpstuff = sysinfo.sysdatas.datasimp
    val forwardinfo = kiv.simplifier.Forwardsimpinfo(simpstuff.forwardrules,
                                                    orl(goalinfo.get_goal_heuristic_info("forward").cutfmalist, Nil))
    val (_, res, rules, newinfo, _, _) = seq.simplify_seq_ext(goalinfo, simpstuff, forwardinfo, sysinfo.sysoptions)
    val prems = res match {
      case strseq : kiv.simplifier.Structseq => List(strseq.structseq_To_norm_seq(newinfo))
      case _ => Nil
    }
    // formulas only put in another order are no change
    if (prems.map(p => (p.ant.toSet, p.suc.toSet)) == List((seq.ant.toSet, seq.suc.toSet)) && newinfo.goaltype == goalinfo.goaltype) fail()
    (Simplifierresult(mkvtree(seq, prems, Text("simplifier")), rules), prems.map(_ => newinfo))
  }
  def simplifier_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    orl(simplify(seq, goalinfo, devinfo)._1, Notestres)
  def simplifier_test_arg(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, arg : Rulearg) : Testresult =
    if (arg.emptyargp) simplifier_test(seq, goalinfo, devinfo) else Notestres
  def simplifier_rule(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult =
    simplifier_rule_arg(seq, goalinfo, testres, devinfo, Emptyarg)
  def simplifier_rule_arg(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val (simpres, infos) = simplify(seq, goalinfo, devinfo)
    Ruleresult("simplifier", simpres.simptree, Refineredtype, arg, Newinfosrestarg(infos), simpres)
  }
  def update_simplifier(tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) : List[Goalinfo] = restarg.newrainfos
}
