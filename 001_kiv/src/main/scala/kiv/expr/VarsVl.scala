/*
 * Collects a Vl1 list's variables by threading an accumulator through each element's vrs_var, then
 * reversing it in vars_vl.
 */
package kiv.expr

import kiv.util.primitive._
import kiv.util._
	
trait VarsVl { self : Vl =>

  def vrs (vars:List[Xov]) : List[Xov] = 
    self match { 
      case Vl1(_) => adjoinmap((x: Expr, y: List[Xov]) => x.vrs_var(y), xvarlist1, vars)
      case _ => throw basicfuns.fail }
  def vars_vl : List[Xov] = destrfuns.nreverse(vrs (Nil))
}
