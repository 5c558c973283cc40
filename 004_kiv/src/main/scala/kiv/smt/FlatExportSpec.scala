/*
 * Bundles uninterpreted sorts and operations, axioms, datatypes, array and list instances and a
 * specification graph in one immutable value. sorts() and ops() merge the uninterpreted members
 * with those each datatype and instance contributes, while toString shows only the uninterpreted
 * ones.
 */
package kiv.smt

import kiv.expr.{Funtype, Op, Sorttype, TyCo}
import kiv.smt.Algorithm._
import kiv.util.MultiGraph
import kiv.util.ScalaExtensions._

/**
 * A "flat" specification.
 *
 * @param axioms The axioms of the specification
 * @param specGraph The specification graph
 */
case class FlatExportSpec(uninterpretedSorts: Set[TyCo],
                          uninterpretedOps: Set[Op],
                          axioms: List[Lemma],
                          dataTypes: List[Datatype],
                          arrayInstances: List[ArrayInstance],
                          listInstances: List[ListInstance],
                          unconstrainedArrayInstances: List[UnconstrainedArrayInstance],
                          specGraph: MultiGraph[SpecNode, SpecEdge]) {
  /**
   * Set union, so a sort contributed by several sources appears once; datatypes may add several
   * sorts each, every instance adds one.
   */
  def sorts(): Set[TyCo] = {
    uninterpretedSorts ++
      (dataTypes flatMap (_.sorts)) ++
      (arrayInstances map (_.sort)) ++
      (unconstrainedArrayInstances map (_.sort)) ++
      listInstances.map(_.sort)
  }

  def ops(): Set[Op] = {
    uninterpretedOps ++
      (dataTypes flatMap (_.getOps)) ++
      (arrayInstances flatMap (_.getOps)) ++
      (listInstances flatMap (_.getOps)) ++
      (unconstrainedArrayInstances flatMap (array => Set(array.read, array.write)))
  }

  /**
   * Each sort and operation goes on its own line indented two spaces; operation types are tagged
   * TyCo or Funtype by the shape of their type.
   */
  override def toString(): String = {
    s"sorts:\n  ${uninterpretedSorts.toList.stringifyWithSeparator(_.sortsym.name, "\n  ")}\n" +
      s"ops:\n  ${uninterpretedOps.toList.stringifyWithSeparator (op => {
          val typ = op.typ match {
            case Sorttype(_) => s"TyCo(${op.typ.ppty0})"
            case Funtype(_, _) => s"Funtype(${op.typ.ppty0})"
          }
          s"${op.opsym.name} : $typ"
        }, "\n  ")}"
  }
}
