/*
 * Pattern-capable program node that carries model variables, a context variable, a string and a
 * Qvtexpression, and answers qvtunitp with true.
 */
package kiv.prog
import kiv.expr.Xov
import kiv.mvmatch.PatProg
import kiv.qvt.Qvtexpression

case class Qvtunit(override val qvtmodels : List[Xov], override val qvtcontext : Xov, override val qvtstring: String ,override val qvtexpr : Qvtexpression) extends Prog with PatProg{
  /*PO*/override def qvtunitp = true
}
