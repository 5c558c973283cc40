package kiv

package object heuristic {
  /** The pair type of the Scala versions before 2.13, which the heuristic infos still name. */
  type Pair[+A, +B] = (A, B)
}
