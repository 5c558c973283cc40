/*
 * Program node that attaches a label expression to a program; every attempt to save it throws a
 * Fileerror.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.expr._

case class Labelled(override val label: Expr, override val prog: Prog) extends Prog {
  override def convertSave: (String, List[Any]) =
    throw new Fileerror(List("Internal error: Labelled is an obsolete object."))

  /*PO*/override def labelledp = true
}
