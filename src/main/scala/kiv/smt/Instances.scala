package kiv.smt

import kiv.expr.{Op, TyCo, Type}

/** A sort of lists over elem with its operations. */
case class ListInstance(sort: TyCo, elem: Type, empty: Operation, prepend: Op, first: Op, rest: Op) {
  def getOps(): Set[Op] = Set(empty.toOp, prepend, first, rest)
}

/** A sort of arrays from index to elem with no further axioms than read-over-write. */
case class UnconstrainedArrayInstance(sort: TyCo, index: Type, elem: Type, read: Op, write: Op)

/** A sort of arrays of a size, with its operations. */
case class ArrayInstance(sort: TyCo, elem: Type, ops: Set[Op]) {
  def getOps(): Set[Op] = ops
}
