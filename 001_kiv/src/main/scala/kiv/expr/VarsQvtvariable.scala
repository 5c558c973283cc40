/*
 * Gives the local variable as a one-element list when qvtlocvarp holds, otherwise an empty list.
 */
package kiv.expr
import kiv.qvt._

trait VarsQvtvariable { self: Qvtvariable =>

  def qvtlv_lisp : List[Xov] = 
    if (qvtlocvarp) List(qvtlocvar) else List()

}
