/*
 * Collects the variables of a formula list: for a Fl1, the accumulated list is passed through each
 * formula's vrs; any other shape throws basicfuns.fail.
 */
package kiv.expr

import kiv.util.primitive._
import kiv.util._
	
trait VarsFl { self : Fl =>

  def vrs_fl1 (vars:List[Xov]) : List[Xov] = 
    adjoinmap((x: Expr, y: List[Xov]) => x.vrs(y), fmalist1, vars)
  def vrs (vars:List[Xov]) : List[Xov] =   
    self match {
      case Fl1(_) => vrs_fl1(vars)
      case _ => throw basicfuns.fail }
  def vars_fl : List[Xov] = destrfuns.nreverse(vrs (Nil))
}
