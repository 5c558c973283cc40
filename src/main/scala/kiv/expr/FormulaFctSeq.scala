package kiv.expr

import kiv.basic.Failure
import kiv.proof.Seq

trait FormulaFctSeq { this: Seq =>
  /** Whether other is this sequent up to one renaming of the variables of both sides. */
  def rename_seq_test(other : Seq) : Boolean =
    try { RenameExpr.ren_exprs(suc, other.suc, RenameExpr.ren_exprs(ant, other.ant, Nil)); true }
    catch { case Failure => false }
}
