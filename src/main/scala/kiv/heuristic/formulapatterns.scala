package kiv.heuristic

import kiv.expr.{Ap, Expr}
import kiv.signature.globalsig

/** An atomic formula: the predicate and its arguments. */
object Pred {
  def unapply(e : Expr) : Option[(Expr, List[Expr])] = if (e.predp) Some((e.fct, e.termlist)) else None
}

/** An if-then-else: test, then and else part. */
object Ite {
  def unapply(e : Expr) : Option[(Expr, Expr, Expr)] = e match {
    case Ap(f, List(phi1, phi2, phi3)) if f == globalsig.ite_op => Some((phi1, phi2, phi3))
    case _ => None
  }
}
