package kiv.smt

import kiv.expr.{Expr, Funtype, TyCo}

/** A constructor of a datatype (an operation or a literal) with its selectors, if they are known. */
case class Constructor(op: Expr, selectors: Option[List[Expr]]) {
  def isConst: Boolean = !op.typ.funtypep
  /** The sort the constructor generates. */
  def sort: TyCo = op.typ match {
    case Funtype(_, res) => res.toSort
    case typ => typ.toSort
  }
}
