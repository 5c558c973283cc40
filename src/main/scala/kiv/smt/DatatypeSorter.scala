/*
 * Orders datatypes, unconstrained arrays and list instances so that each comes after the nodes
 * defining the sorts it uses. Each node reports the sorts it defines and those in its argument,
 * index or element types. apply places the nodes in passes and throws when a pass places nothing,
 * as happens with a cycle.
 */
package kiv.smt

import kiv.expr.{TyCo, Type}

/** Orders datatypes, arrays and lists so that each comes after those defining the sorts it uses. */
object DatatypeSorter {
  sealed abstract class Node {
    def defines: Set[TyCo]
    def uses: Set[TyCo]
  }
  case class DatatypeNode(dataType: Datatype) extends Node {
    def defines = dataType.sorts
    def uses = dataType.constructors.flatMap(c => if (c.isConst) Nil else c.op.typ.typelist).flatMap(sortsOf)
  }
  case class ArrayNode(arrayType: UnconstrainedArrayInstance) extends Node {
    def defines = Set(arrayType.sort)
    def uses = sortsOf(arrayType.index) ++ sortsOf(arrayType.elem)
  }
  case class ListNode(listType: ListInstance) extends Node {
    def defines = Set(listType.sort)
    def uses = sortsOf(listType.elem)
  }

  private def sortsOf(typ: Type): Set[TyCo] = typ.sorts_of_type.toSet

  def apply(dataTypes: List[Datatype], arrays: List[UnconstrainedArrayInstance], lists: List[ListInstance]): List[Node] = {
    val nodes: List[Node] = dataTypes.map(DatatypeNode) ++ arrays.map(ArrayNode) ++ lists.map(ListNode)
    val definedHere = nodes.flatMap(_.defines).toSet
    def sort(todo: List[Node], done: Set[TyCo], acc: List[Node]): List[Node] =
      if (todo.isEmpty) acc.reverse
      else todo.partition(n => (n.uses -- n.defines).intersect(definedHere).subsetOf(done)) match {
        case (Nil, rest) =>
          throw new IllegalArgumentException("cyclic sort dependencies: " + rest.flatMap(_.defines).map(_.sortsym.name).mkString(", "))
        case (ready, rest) => sort(rest, done ++ ready.flatMap(_.defines), ready.reverse ::: acc)
      }
    sort(nodes, Set(), Nil)
  }
}
