package kiv.rule

import kiv.expr.Expr
import kiv.spec.Spec

/** The heap of a data specification, for the assignment rules that treat heap assignments apart. */
object heapfct {
  /**
   * The congruence of heaps of the specification: its predicate on two values of the sort heap.
   * None if the specification has no such sort or no such predicate.
   */
  def congop_of_spec(spec : Spec) : Option[Expr] =
    spec.specsorts.find(_.sortsym.name == "heap").flatMap(heap =>
      spec.specprds.find(p => p.typ.funtypep && p.typ.typelist == List(heap, heap)))
}
