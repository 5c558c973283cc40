package kiv.command

/** Named sets of heuristics (names of the heuristics table) that commands select. */
object heuristicsets {
  /** For a goal of dynamic logic without induction: execute the programs, simplify and split the rest. */
  val heuristics_for_simple_dl_goals : List[String] =
    List("symbolic execution", "simplifier", "elimination", "contract and execute", "conditional", "split",
         "pl case distinction", "dl case distinction", "Quantifier closing", "batch mode")
}
