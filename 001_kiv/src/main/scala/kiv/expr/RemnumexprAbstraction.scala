/*
 * Applies remnumexpr to the abstraction's program and rebuilds the abstraction only when a
 * different program comes back.
 */
package kiv.expr

import kiv.prog._

trait RemnumexprAbstraction {
  self: Abstraction =>

  def remnumexpr:Abstraction =
    this match {case Abstractionc(fpl,prog,_,_,_) =>
      val sprog = prog.remnumexpr
      if (prog eq sprog)
        this
      else
        abstractionconstr.mkabstractionc(fpl, sprog)
    }


}
