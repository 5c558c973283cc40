package kiv.prakt

import kiv.expr.Expr
import kiv.heuristic.heufct
import kiv.proof.Seq

/**
 * Instances for quantifier steps: the candidate terms for the first quantified variable of the
 * first formula (all x ... on the left, ex x ... on the right) are the terms of its sort that occur
 * in the other formulas of the goal (outside quantifiers). The flag says whether there are any.
 */
object predlogic {
  def quant_instances(phi : Expr, others : List[Expr]) : (Boolean, List[Expr]) = {
    val sort = phi.vl.varlist1.head.typ
    val taus = others.flatMap(heufct.subterms).filter(_.typ == sort).distinct
    (taus.nonEmpty, taus)
  }

  def gall_l_check(seq : Seq) : (Boolean, List[Expr]) =
    if (seq.ant.isEmpty || !seq.ant.head.allp) (false, Nil)
    else quant_instances(seq.ant.head, seq.ant.tail ::: seq.suc)

  def gex_r_check(seq : Seq) : (Boolean, List[Expr]) =
    if (seq.suc.isEmpty || !seq.suc.head.exp) (false, Nil)
    else quant_instances(seq.suc.head, seq.ant ::: seq.suc.tail)
}
