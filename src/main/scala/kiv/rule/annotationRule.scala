package kiv.rule

import kiv.expr.Expr
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Maingoaltype, Seq, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.util.basicfuns.fail

/**
 * The rules on annotated programs, "annotation left" and "annotation right": the annotation the
 * proof is named in is taken off the formula (select_annotation) and the rule its assertion
 * selects (select_rule: invariant, cut, call, program lemma) is applied to the goal with the
 * formula without it; an annotation without such an assertion is just discarded.
 */
object annotationRule extends SelectRuleFromAnnotation {
  /** Whether the formula is a program formula with an annotation (leading, or leading the body of a leading while loop). */
  def annotation_pred(phi : Expr, devinfo : Devinfo) : Boolean =
    phi.progfmap && (try { select_annotation(phi, devinfo.devinfosysinfo.proofname); true }
                     catch { case _ : MatchError | _ : kiv.basic.Brancherror => false })

  def annotation_rule_arg(name : String)(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, arg : Rulearg) : Ruleresult = {
    val fpos = arg.thefmapos
    val (psi, rulename, rulearg) = select_rule(seq, seq.select_fpos(fpos), devinfo.devinfosysinfo.proofname, fpos)
    val seq1 = seq.repl(fpos, psi)
    val step = mkvtree(seq, List(seq1), Text(name))
    val (tree, infos) =
      if (rulename == "annotation discard") (step, RuleGenerator.generic_update_fun(step, goalinfo, Fmaposrestarg(fpos)))
      else {
        val rule = kivrules.get_rule(rulename, kivrules.all_rules)
        val testres1 = rule.checkArguments(seq1, goalinfo, devinfo, rulearg)
        if (testres1.notestresp) fail()
        val res = rule.noninteractiveApply(seq1, goalinfo, testres1, devinfo, rulearg)
        (step.combine(1, res.redtree), rule.update(res.redtree, goalinfo, res.rulerestarg))
      }
    Ruleresult(name, tree, Refineredtype, arg, Newinfosrestarg(infos), testres)
  }

  def annotation_rule(leftp : Boolean) : RuleWrapper = {
    val name = if (leftp) "annotation left" else "annotation right"
    val rule_arg = annotation_rule_arg(name) _
    new RuleWrapper(name, Set(Maingoaltype),
                    if (leftp) RuleGenerator.gen_test_left(annotation_pred) else RuleGenerator.gen_test_right(annotation_pred),
                    if (leftp) RuleGenerator.gen_rule_left(name, annotation_pred, rule_arg) else RuleGenerator.gen_rule_right(name, annotation_pred, rule_arg),
                    if (leftp) RuleGenerator.gen_test_arg_left(annotation_pred) else RuleGenerator.gen_test_arg_right(annotation_pred),
                    rule_arg, (tree : Tree, goalinfo : Goalinfo, restarg : Rulerestarg) => restarg.newrainfos)
  }
}
