/*
 * Picks a proof step from a program annotation: it finds the first annotated formula and looks up
 * the assertion named after the current proof. execute_rule turns that lookup into a rule call
 * through heuristicswitch.heu_switch under the heuristic name "annotation". With no matching
 * assertion, the annotation rule is applied on the side where the formula was found. A structural
 * or well-founded assertion instead leads to induction on a tree whose child has the annotation
 * stripped.
 */
package kiv.heuristic

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.lemmabase.SpeclemmabasesList._
import kiv.prog._
import kiv.proof.{Goalinfo, Seq}
import kiv.proof.treeconstrs.mkvtree
import kiv.rule._
import kiv.util.basicfuns.orl
import kiv.util.primitive.posfail_if

object annotation
{
  val heuristic_name = "annotation"
  def h_annotation(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo =
  {
    val sysinfo = devinfo.devinfosysinfo
    val proofname = sysinfo.proofname
    val (ant_fmalist, suc_fmalist) = (seq.ant.fmalist1, seq.suc.fmalist1)
    // orl searches the antecedent first and the succedent only when no antecedent formula
    // satisfies annotation_pred; the heuristic fails if neither side has one.
    val fpos = orl(new Fmapos(Leftloc, posfail_if(annotationRule.annotation_pred(_: Expr, devinfo), ant_fmalist)),
                   new Fmapos(Rightloc, posfail_if(annotationRule.annotation_pred(_: Expr, devinfo), suc_fmalist)))
    val phi = seq.select_fpos(fpos)
    // Only the first assertion whose name equals the proof name is used; None leads to plain
    // annotation elimination.
    val optAssertion = phi.prog.assertionlist.find(_.name == proofname)

    execute_rule(optAssertion, fpos, phi, seq, goalinfo, devinfo)

  }

  def execute_rule(optAssertion: Option[Assertion], fpos: Fmapos, phi: Expr, seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Devinfo =
    optAssertion match {
      case None => {
        val (poslist, no_test, with_args, test_res) = (Nil, false, false, Oktestres)
        // The side of fpos picks the rule, e.g. a formula found at Leftloc gives "annotation
        // left".
        val rulename = if (fpos.theloc == Leftloc) "annotation left" else "annotation right"
        val rulearg = new Fmaposarg(fpos)
        heuristicswitch.heu_switch(poslist, no_test, with_args, rulename, rulearg, test_res, heuristic_name, seq, goalinfo, devinfo)
      }
      case Some(assertion) => {
        val sysinfo = devinfo.devinfosysinfo
        val data = sysinfo.sysdatas
        val spbases = data.speclemmabases
        val base = devinfo.devinfobase
        val all_procdecls = (data.speclemmabasesdecls ::: base.thedecllemmas).map(_.thedecllemma)
        val less_preds = spbases.lprds_of_specbases ::: base.get_lprds_from_base

        assertion match {
          case Structassert(_, structbound) => {
            val (poslist, no_test, with_args, test_res) = (Nil, false, true, Oktestres)
            val rulename = "structural induction"
            val rulearg = new Termarg(structbound)
            // The child sequent replaces the annotated formula at fpos with phi.fma, so induction
            // runs on the formula without its annotation.
            val subtree = seq.repl(fpos, phi.fma)
            val new_tree = mkvtree(seq, List(subtree), new kiv.proof.Text(""))
            heuristicswitch.heu_switch(poslist, no_test, with_args, rulename, rulearg, Oktestres, heuristic_name, new_tree, goalinfo, devinfo)
          }
          case Wfassert(_, bound) => {
            val poslist = Nil
            val no_test = false
            val with_args = true
            val rulename = "induction"
            // Standard induction with true and false as the extra formulas and an empty
            // substitution. The order predicate for bound is chosen from the less predicates
            // gathered from the spec bases and the current base.
            val rulearg = new Indhyparg(Standardinductiontype,
              kiv.signature.globalsig.bool_true, kiv.signature.globalsig.bool_false,
              bound, new Substlist(Nil,Nil), kiv.expr.variables.get_less_pred(bound, less_preds))
            val new_tree = mkvtree(seq, List(seq.repl(fpos, phi.fma)), new kiv.proof.Text(""))
            heuristicswitch.heu_switch(poslist, no_test, with_args, rulename, rulearg, Oktestres, heuristic_name, new_tree, goalinfo, devinfo)
          }
          case _ => throw new Typeerror(List("Unexpected assertion in " + "execute_rule" + "."))
        }
      }
    }

  private def findAnnotation(seq: Seq, devinfo: Devinfo): Expr = {
    val fmaList = seq.ant.fmalist1.union(seq.suc.fmalist1)
    findAnnotation(fmaList, devinfo)
  }

  private def findAnnotation(fmaList: List[Expr], devinfo: Devinfo): Expr = {
    // Only the head of the list is tested; every other case, including an empty list, returns
    // null.
    if(!fmaList.isEmpty && annotationRule.annotation_pred(fmaList.head, devinfo)) fmaList.head else null
  }
}
