/*
 * Procedure declarations defer to their abstraction, and a preprocessed declaration makes determp
 * throw a type error.
 */
package kiv.prog

import kiv.util.basicfuns._

trait DetermProcdecl {
  self: Procdecl =>

  def determp =
    this match {
      case p: Procdeclc    => p.abstraction.determp
      case _: Preprocdeclc => throw mktypeerror(List("determ called on preprocdecl"))
    }

}
