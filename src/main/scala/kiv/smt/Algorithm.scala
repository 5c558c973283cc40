package kiv.smt

import kiv.project.Unitname

object Algorithm {
  /** A specification in the graph of a flat export. */
  case class SpecNode(unitname: Unitname)

  /** An edge of the specification graph: the morphisms of the import. */
  case class SpecEdge(morphisms: Morphisms)
}
