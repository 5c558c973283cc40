/*
 * Maps remnumexpr over an Fl1 formula list and keeps this list when smapcar returns it identical;
 * Flmv and Fl3 fail.
 */
package kiv.expr
import kiv.util.basicfuns._
import kiv.util.primitive._

trait RemnumexprFl {
  self: Fl =>

  def remnumexpr:Fl =
    this match {case Flmv(_) =>
      fail
    case Fl1(fmalist1) =>
      val sfmalist = smapcar( (fma:Expr) => fma.remnumexpr )( fmalist1 )
      if (fmalist1 eq sfmalist)
        this
      else
        Fl1(sfmalist)
    case Fl3(_,_,_) =>
      fail
    }

}
