package kiv

import kiv.expr.{Expr, Fl, Fl1}
import scala.language.implicitConversions

/** The older code reads the antecedent and succedent of a sequent as formula lists (Fl). */
package object proof {
  implicit def fmas_to_fl(fmas : List[Expr]) : Fl = Fl1(fmas)
  implicit def fl_to_fmas(fl : Fl) : List[Expr] = fl.fmalist1
}
