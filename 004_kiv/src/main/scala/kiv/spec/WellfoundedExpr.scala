/*
 * Decides whether a predicate is well-founded: either it is a less-predicate of a data spec, or an
 * axiom makes it lexical.
 */
package kiv.spec

import kiv.expr.Expr
import kiv.proof.Seq

trait WellfoundedExpr {this:Expr =>
  def is_order_prd(aspec: Spec): Boolean = (((aspec.basicdataspecp || aspec.gendataspecp) && aspec.lessprdlist.contains(this)))

  def is_lexical_prd[A](aspec: A, wfprds: List[Expr], axioms: List[Seq]): Boolean = 
    // Only axioms with an empty antecedent and exactly one succedent formula are checked.
    axioms.exists(ax => ax.ant.isEmpty  && 1==ax.suc.length && wellfounded.is_lexical_axiom(ax.suc.head, this, wfprds))

  def is_wellfounded_prd(wfprds: List[Expr], aspec: Spec, axioms: List[Seq]) = 
    is_order_prd(aspec) || is_lexical_prd(aspec, wfprds, axioms)
}
