/*
 * Strips Numexpr wrappers everywhere in an expression, recursing through open parts, binder
 * bodies, programs and rely-guarantee parts, and returns the same node when nothing inside
 * changed.
 */
package kiv.expr

trait RemnumexprExpr { this: Expr =>
  /** The expression with the numeral wrappers (Numexpr) removed; itself if there are none. */
  def remnumexpr : Expr = this match {
    // Must precede the openparts case, which also matches Numexpr and would keep the wrapper;
    // Numexpr(Numexpr(x)) unwraps fully to x.
    case Numexpr(e) => e.remnumexpr
    case _ if openparts.isDefined => mapparts(_.remnumexpr)
    case All(v, f) => val r = f.remnumexpr; if (r eq f) this else All(v, r)
    case Ex(v, f) => val r = f.remnumexpr; if (r eq f) this else Ex(v, r)
    case Lambda(v, f) => val r = f.remnumexpr; if (r eq f) this else Lambda(v, r)
    case _ if progfmap =>
      val (p, f) = (prog.remnumexpr, fma.remnumexpr)
      if ((p eq prog) && (f eq fma)) this else mkprogfma(p, f)
    case Rgbox(v, r, g, i, p, f) =>
      val parts = List(r, g, i, f).map(_.remnumexpr); val sp = p.remnumexpr
      // Rebuilt only if the program or one of the four formulas differs by reference.
      if ((sp eq p) && parts.lazyZip(List(r, g, i, f)).forall(_ eq _)) this else Rgbox(v, parts(0), parts(1), parts(2), sp, parts(3))
    case Rgdia(v, r, g, i, p, f) =>
      val parts = List(r, g, i, f).map(_.remnumexpr); val sp = p.remnumexpr
      if ((sp eq p) && parts.lazyZip(List(r, g, i, f)).forall(_ eq _)) this else Rgdia(v, parts(0), parts(1), parts(2), sp, parts(3))
    case Varprogexpr(v, p) => val sp = p.remnumexpr; if (sp eq p) this else Varprogexpr(v, sp)
    case _ => this
  }
}
