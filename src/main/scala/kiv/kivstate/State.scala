package kiv.kivstate

import kiv.proof.{Goalinfo, Seq}

object State {
  /** Heuristics by name, each with the function that prepares it and the heuristic proper. */
  type Heuristics = List[(String, Devinfo => Devinfo, (Seq, Goalinfo, Devinfo) => Devinfo)]
}
