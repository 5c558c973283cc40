package kiv.rule

import kiv.expr.Expr
import kiv.prog.When
import kiv.prog.progfct.mkcprogfma
import kiv.proof.Maingoaltype
import chooserule._

/**
 * The rules that split a guarded program whose body is a choice, when (p1 or p2), into one premise
 * per branch, each branch keeping its guard: when p1 and when p2. As for the choice itself, it splits
 * in a diamond on the left and in a box or strong diamond on the right.
 */
object whensplit {
  def when_split_p(leftp : Boolean)(phi : Expr) : Boolean =
    phi.progfmap && phi.prog.whenp && phi.prog.prog.porp && split_modality_p(leftp, phi)

  def when_split_fmas(phi : Expr) : List[Expr] =
    branches(phi.prog.prog).map(p => mkcprogfma(phi, When(p), phi.fma))

  def when_rule(leftp : Boolean, name : String) : RuleWrapper =
    split_rulewrapper(leftp, name, when_split_p(leftp), when_split_fmas)
}
import whensplit._

object WhenSplitLeftRule extends RuleWrapper("when split left", Set(Maingoaltype),
  split_test(true, when_split_p(true)), split_rule(true, "when split left", when_split_p(true), when_split_fmas),
  (seq, goalinfo, devinfo, arg) => split_test_arg(true, when_split_p(true))(seq, arg),
  split_rule_arg(true, "when split left", when_split_fmas) _, RuleGenerator.generic_update_fun _)

object WhenSplitRightRule extends RuleWrapper("when split right", Set(Maingoaltype),
  split_test(false, when_split_p(false)), split_rule(false, "when split right", when_split_p(false), when_split_fmas),
  (seq, goalinfo, devinfo, arg) => split_test_arg(false, when_split_p(false))(seq, arg),
  split_rule_arg(false, "when split right", when_split_fmas) _, RuleGenerator.generic_update_fun _)
