package kiv.rule

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq, Text}
import kiv.proof.treeconstrs.mkvtree

/**
 * The closing rules of predicate logic: a formula in both the antecedent and the succedent
 * (axiom), false in the antecedent, true in the succedent, an equation t = t in the succedent.
 * They close the goal (no premises).
 */
object predrules {
  private def test(closes : Seq => Boolean)(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult =
    if (closes(seq)) Oktestres else Notestres

  private def axiomp(seq : Seq) = seq.ant.exists(seq.suc.contains)
  private def falseleftp(seq : Seq) = seq.ant.exists(_.falsep)
  private def truerightp(seq : Seq) = seq.suc.exists(_.truep)
  private def reflrightp(seq : Seq) = seq.suc.exists(phi => phi.eqp && phi.term1 == phi.term2)

  def axiom_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = test(axiomp)(seq, goalinfo, devinfo)
  def false_left_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = test(falseleftp)(seq, goalinfo, devinfo)
  def true_right_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = test(truerightp)(seq, goalinfo, devinfo)
  def refl_right_test(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult = test(reflrightp)(seq, goalinfo, devinfo)

  /** The rule of the name closing the goal if the test holds, fails otherwise. */
  private def closing_rule(name : String, closes : Seq => Boolean)
      (seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult =
    if (closes(seq)) Ruleresult(name, mkvtree(seq, Nil, Text(name)), Refineredtype, arg, Emptyrestarg, testres)
    else kiv.util.basicfuns.fail()

  private def wrapper(name : String, closes : Seq => Boolean) : Anyrule =
    new RuleWrapper(name, Set(kiv.proof.Maingoaltype, kiv.proof.Sidegoaltype), test(closes) _,
                    (seq, goalinfo, testres, devinfo) => closing_rule(name, closes)(seq, goalinfo, testres, devinfo, Emptyarg),
                    (seq, goalinfo, devinfo, arg) => test(closes)(seq, goalinfo, devinfo), closing_rule(name, closes) _,
                    RuleGenerator.generic_update_fun _)

  def closing_rules : List[Anyrule] =
    List(wrapper("axiom", axiomp), wrapper("false left", falseleftp), wrapper("true right", truerightp),
         wrapper("reflexivity right", reflrightp),
         // the names the close axiom heuristic uses
         wrapper("false left axiom", falseleftp), wrapper("true right axiom", truerightp), wrapper("reflexivity axiom", reflrightp))
}
