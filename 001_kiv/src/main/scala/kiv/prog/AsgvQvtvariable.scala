/*
 * Yields the variable's qvtlocvar when qvtlocvarp holds, else an empty list.
 */
package kiv.prog

import kiv.expr._
import kiv.qvt._

trait AsgvQvtvariable { self: Qvtvariable =>

  def qvtasglv: List[Xov] = if(qvtlocvarp) List(qvtlocvar) else List()

}
