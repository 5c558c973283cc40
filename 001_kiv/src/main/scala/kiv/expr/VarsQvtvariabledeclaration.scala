/*
 * A declaration's variables are its variable's local variable combined by detunion with its
 * initialisers' qvtvrs.
 */
package kiv.expr
import kiv.qvt._
import kiv.util.primitive._

trait VarsQvtvariabledeclaration { self: Qvtvariabledeclaration =>

  def qvtvd_lisp : List[Xov] = 
    detunion(self.qvtvariable.qvtlv_lisp,
             detunionmap ((x:Qvtexpression) => x.qvtvrs, self.qvtinits))

}
