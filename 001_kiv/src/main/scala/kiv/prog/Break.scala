/*
 * Program node that pairs an inner program with an expression and answers breakp with true.
 */
package kiv.prog

import kiv.expr._

case class Break(override val prog: Prog, override val bxp: Expr) extends Prog{
override def breakp = true
}
