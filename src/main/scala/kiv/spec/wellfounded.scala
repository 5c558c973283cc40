package kiv.spec

import kiv.expr.{Ap, Expr, Xov}

object wellfounded {
  /**
   * Whether phi defines prd as a lexicographic combination of well-founded predicates:
   * prd(x, y) ↔ d1 ∨ ... ∨ dn for distinct variables x, y, where each di is a conjunction of
   * equations and exactly one application of a predicate of wfprds other than prd, over x and y only.
   */
  def is_lexical_axiom(phi : Expr, prd : Expr, wfprds : List[Expr]) : Boolean = phi.equivp && (phi.fma1 match {
    case Ap(p, List(x : Xov, y : Xov)) if p == prd && x != y =>
      val body = phi.fma2
      body.free.forall(v => v == x || v == y) && body.split_disjunction.forall { d =>
        val (wfs, rest) = d.split_conjunction.partition(c => c.app && c.fct != prd && wfprds.contains(c.fct))
        wfs.length == 1 && rest.forall(_.eqp)
      }
    case _ => false
  })
}
