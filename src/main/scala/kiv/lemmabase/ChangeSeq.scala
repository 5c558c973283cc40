package kiv.lemmabase

import kiv.basic.Usererror
import kiv.expr.Expr
import kiv.kivstate.Systeminfo
import kiv.printer.prettyprint.lformat
import kiv.project.Devgraphordummy
import kiv.prog.{Bcall, Call, Proc}
import kiv.proof.Seq
import kiv.simplifier.{SeqWithFeatures, mtermfct}

/**
 * Whether a lemma sequent can serve as a rule of each kind (the features of a theorem), and the
 * check of a sequent read in.
 */
trait ChangeSeq {
  this: Seq =>

  /** The simplifier takes the sequent as a rule: generate_simplifierrules leaves nothing over. */
  private def simplifier_accepts : Boolean =
    mtermfct.generate_simplifierrules(List(SeqWithFeatures(this, List("simp"))))._2.isEmpty

  /** Version 0 bases: a simplifier rule has one succedent formula, the premises are the conditions. */
  def good_as_simplifier_rule_V0 : Boolean = suc.length == 1 && simplifier_accepts
  /** Later versions: further succedent formulas are (negated) conditions too. */
  def good_as_simplifier_rule_V1 : Boolean = simplifier_accepts
  /** A weak simplifier rule is entered like a simplifier rule. */
  def good_as_weakrule : Boolean = simplifier_accepts
  /** A forward rule adds its one succedent formula when its premises are found in the goal. */
  def good_as_forward_rule : Boolean = ant.nonEmpty && suc.length == 1
  /** An elimination rule names the term to eliminate in its first premise, an equation. */
  def good_as_elim_rule : Boolean = ant.nonEmpty && ant.head.eqp
  /**
   * A cut rule is made from the first succedent formula: an implication (the formula to cut left,
   * the condition right) or another binary connective (the condition left).
   */
  def good_as_cut_rule : Boolean =
    suc.nonEmpty && { val phi = suc.head; phi.impp || phi.equivp || phi.conp || phi.disp }

  /**
   * Checks a sequent read in: each formula is a formula, and each procedure it calls is declared
   * in the theorem base or in the bases of the used specifications. Fails with the problems.
   */
  def check_seq_add_pdls(warnp : Boolean, sysinfo : Systeminfo, base : Lemmabase, interactivep : Boolean,
                         dvg : Devgraphordummy) : Unit = {
    def calls(x : Any) : List[Proc] = x match {
      case Call(p, apl) => p :: calls(apl)
      case Bcall(p, apl, cxp) => p :: calls(apl) ::: calls(cxp)
      case l : List[_] => l.flatMap(calls)
      case o : Option[_] => o.toList.flatMap(calls)
      case t : Product => t.productIterator.toList.flatMap(calls)
      case _ => Nil
    }
    val declared = (sysinfo.sysdatas.speclemmabasesdecls ::: base.thedecllemmas).map(_.thedecllemma.proc)
    val nofmas = fmas.filterNot(_.fmap)
    val undeclared = calls(fmas).distinct.filterNot(declared.contains)
    val errs = nofmas.map(phi => lformat("~A is not a formula.", phi)) :::
      undeclared.map(p => lformat("The procedure ~A is not declared.", p))
    if (errs.nonEmpty) throw Usererror(errs)
  }
}
