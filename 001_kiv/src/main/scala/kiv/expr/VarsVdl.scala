/*
 * Gathers the variables of a Vdl1 declaration list in one of two ways: from each declaration's
 * variables, or from its terms. Both thread an accumulator through each declaration, and any other
 * shape throws basicfuns.fail.
 */
package kiv.expr

import kiv.prog._
import kiv.util.primitive._
import kiv.util._

trait VarsVdl  { this: Vdl => 

  def vrs_vdlvars (vars:List[Xov]) : List[Xov] = 
    this match {case Vdl1 (vdl) => adjoinmap((x: Vdecl, y: List[Xov]) => x.vrs_vdeclvar(y), vdl, vars)
                case _ => throw basicfuns.fail}
  def vrs_vdlterms (vars:List[Xov]) : List[Xov] = 
    this match {case Vdl1 (vdl) => adjoinmap((x: Vdecl, y: List[Xov]) => x.vrs_vdeclterm(y), vdl, vars)
                case _ => throw basicfuns.fail}
  /**
   * Unlike vars_vdlvars, the term variables are returned without a nreverse step.
   */
  def vars_vdlterms : List[Xov] = vrs_vdlterms(Nil)
  def vars_vdlvars : List[Xov] = destrfuns.nreverse(vrs_vdlvars(Nil))
}
