package kiv.smt

import kiv.expr.{All, Ap, Ex, Expr, Funtype, Op, Type, Vl1, Xov, exprfuns}
import kiv.expr.formulafct.{mkrawconjunction, mkrawdisjunction}
import kiv.proof.Seq
import kiv.signature.globalsig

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

  /** A formula of first-order logic: operations and variables of first-order types, quantifiers, no programs. */
  def firstOrder(e: Expr): Boolean = e match {
    case x: Xov => isFOL(x.typ)
    case op: Op => isFOL(op.typ)
    // the equation is polymorphic; its arguments say whether it is first-order
    case Ap(Op(sym, _, _, _), args) if sym == globalsig.eq_op.opsym => args.forall(firstOrder)
    case All(_, fma) => firstOrder(fma)
    case Ex(_, fma) => firstOrder(fma)
    case _ if e.progfmap => false
    case _ => e.openparts.exists(_.forall(firstOrder))
  }
}
