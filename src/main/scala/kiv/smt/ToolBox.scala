package kiv.smt

import kiv.expr.{All, Expr, Funtype, Type, Vl1, exprfuns}
import kiv.expr.formulafct.{mkrawconjunction, mkrawdisjunction}
import kiv.proof.Seq

object ToolBox {
  /** The universal closure of the formula the sequent stands for: ∀ free. ∧ant → ∨suc. */
  def sequentToClosedExpr(seq: Seq): Expr = {
    val fma = exprfuns.mkimp(mkrawconjunction(seq.ant), mkrawdisjunction(seq.suc))
    val free = seq.free
    if (free.isEmpty) fma else All(Vl1(free), fma)
  }

  /** First-order: a sort, or a function from sorts to a sort. */
  def isFOL(typ: Type): Boolean = typ match {
    case Funtype(args, res) => (res :: args).forall(_.sortp)
    case _ => typ.sortp
  }
}
