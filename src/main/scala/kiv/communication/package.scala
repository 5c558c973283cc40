package kiv

package object communication {
  /** a sequent as the GUI shows it: the printed formulas, as pairs of strings */
  type Sequent = List[(String, String)]
  /** an edge of the development graph */
  type CEdge = Edge[kiv.project.Unitname]
}
