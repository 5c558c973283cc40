/*
 * Combines the declared variable's qvtasglv with the assigned variables of every initializer
 * expression, using detunion.
 */
package kiv.prog

import kiv.expr._
import kiv.qvt._
import kiv.util.primitive._

trait AsgvQvtvariabledeclaration { self: Qvtvariabledeclaration =>

  def qvtasgvd: List[Xov] = detunion(qvtvariable.qvtasglv,
                                     detunionmap((_: Qvtexpression).qvtasgvars,qvtinits))

}
