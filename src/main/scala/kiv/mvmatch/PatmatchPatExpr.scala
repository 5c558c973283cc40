package kiv.mvmatch

import kiv.expr.{Ap, Expr}
import kiv.printer.prettyprint.lformat
import kiv.signature.globalsig
import kiv.util.basicfuns.{fail, mktypeerror, orl}

/** Matching a pattern against an expression, and instantiating it with the bindings found. */
trait PatmatchPatExpr { this : PatExpr =>
  /**
   * Extends matcher so that the pattern, instantiated with it, is e; fails if there is no such
   * extension. A metavariable matches an expression of its type, an Xmv only a variable whose
   * flexibility it admits (matchflexiblep, matchrigidp); a concrete expression matches itself; a
   * PatEq matches an equation either way round.
   */
  def patmatch(e : Expr, matcher : List[PatMatch]) : List[PatMatch] = this match {
    case PatAp(f, args) =>
      if (!e.app || e.termlist.length != args.length) fail()
      else args.zip(e.termlist).foldLeft(f.patmatch(e.fct, matcher)) { case (m, (p, t)) => p.patmatch(t, m) }
    case PatEq(t1, t2) =>
      if (!e.eqp) fail()
      else orl(t2.patmatch(e.term2, t1.patmatch(e.term1, matcher)), t2.patmatch(e.term1, t1.patmatch(e.term2, matcher)))
    case v : Expr if v.exprmvp || v.termmvp || v.xmvp =>
      val ok = v.typ == e.typ &&
        (!v.xmvp || (e.xovp && (if (e.flexiblep) v.matchflexiblep else v.matchrigidp)))
      if (ok) mv.add_exprmatch_to_patmatch(matcher, this, e) else fail()
    case concrete : Expr => if (concrete == e) matcher else fail()
    case _ => mktypeerror(List(lformat("patmatch: pattern ~A not supported", this)))
  }

  def patmatchp(e : Expr, matcher : List[PatMatch]) : Boolean = orl({ patmatch(e, matcher); true }, false)

  /** The expression the matcher makes of the pattern; fails at a metavariable it does not bind. */
  def apply_patmatch(matcher : List[PatMatch]) : Expr = this match {
    case PatAp(f, args) => Ap(f.apply_patmatch(matcher), args.map(_.apply_patmatch(matcher)))
    case PatEq(t1, t2) => Ap(globalsig.eq_op, List(t1.apply_patmatch(matcher), t2.apply_patmatch(matcher)))
    case v : Expr if v.exprmvp || v.termmvp || v.xmvp =>
      matcher.find(p => p.exprmatchp && p.exprmatchmv == v).getOrElse(fail()).exprmatchexpr
    case concrete : Expr => concrete
    case _ => mktypeerror(List(lformat("apply_patmatch: pattern ~A not supported", this)))
  }
}

object applypatmatch {
  def apply_patmatch_exprlist(pats : List[PatExpr], matcher : List[PatMatch]) : List[Expr] =
    pats.map(_.apply_patmatch(matcher))
}

