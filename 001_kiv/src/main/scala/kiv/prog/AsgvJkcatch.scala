/*
 * Collects the assigned variables of the catch body, minus the catch's own jkxov.
 */
package kiv.prog

import kiv.expr._
import kiv.java.Jkcatch
import kiv.util.primitive._

trait AsgvJkcatch { self: Jkcatch =>

  def asgv:List[Xov] =  detdifference(self.jkstm.asgv,List(self.jkxov))

}
