package kiv.rule

import kiv.expr.Expr
import kiv.prog.Proc

/** The rule that unfolds a procedure call. */
object callrule {
  /** Whether the formula is a program formula whose program is a call of one of the (declared) procedures. */
  def call_is_possible(phi : Expr, procs : List[Proc]) : Boolean =
    phi.progfmap && phi.prog.callp && procs.contains(phi.prog.proc)
}
