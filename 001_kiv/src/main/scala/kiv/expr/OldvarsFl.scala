package kiv.expr

import kiv.util.destrfuns
import kiv.util.primitive.adjoinmap

trait OldvarsFl { this : Fl =>
  // Returns a list of old variables in the formula list.
  def oldvars: List[Xov] = destrfuns.nreverse(oldvrs(Nil))
  /**
   * Accumulates into vars; oldvars starts from Nil and reverses the result.
   */
  def oldvrs(vars: List[Xov]): List[Xov] =
  this match {
    case Flmv(_) => vars
    case Fl1(fmalist1) => adjoinmap((_: Expr).oldvrs(_: List[Xov]), fmalist1, vars)
    // fmalist1 is processed before fmalist2.
    case Fl3(fmalist1, _, fmalist2) => adjoinmap((_: Expr).oldvrs(_: List[Xov]), fmalist2, adjoinmap((_: Expr).oldvrs(_: List[Xov]), fmalist1, vars))
  }
}
