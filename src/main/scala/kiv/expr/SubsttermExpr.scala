package kiv.expr

import kiv.util.primitive.{detintersection, detunion}

/** Replacing a term (not only a variable) by another term. */
trait SubsttermExpr { this: Expr =>
  /**
   * Replaces the occurrences of t by u. bound holds the variables bound above this expression; an
   * occurrence is kept where one of the variables of t or u is bound there. changed accumulates
   * the occurrences replaced (in reverse order); the result is the new expression and changed.
   * Programs and primed variables are left as they are.
   */
  def subst_term(t : Expr, u : Expr, bound : List[Xov], changed : List[Expr]) : (Expr, List[Expr]) =
    if (this == t && detintersection(detunion(t.vars_expr, u.vars_expr), bound).isEmpty) (u, this :: changed)
    else if (openparts.isDefined) {
      var ch = changed
      val e = mapparts(p => { val (q, c) = p.subst_term(t, u, bound, ch); ch = c; q })
      (e, ch)
    } else this match {
      case All(v, f) => val (g, c) = f.subst_term(t, u, detunion(v.vars_vl, bound), changed); (if (c eq changed) this else All(v, g), c)
      case Ex(v, f) => val (g, c) = f.subst_term(t, u, detunion(v.vars_vl, bound), changed); (if (c eq changed) this else Ex(v, g), c)
      case Lambda(v, f) => val (g, c) = f.subst_term(t, u, detunion(v.vars_vl, bound), changed); (if (c eq changed) this else Lambda(v, g), c)
      case _ => (this, changed)
    }
}
