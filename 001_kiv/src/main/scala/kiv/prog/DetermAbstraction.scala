/*
 * An abstraction is deterministic when both its formal parameters and its program are.
 */
package kiv.prog

trait DetermAbstraction {
  self: Abstraction =>

  def determp =
    this match {
      case a: Abstractionc => a.fpl.determp && a.prog.determp
    }

}
