package object counterexample {
  // The heuristics a counterexample subproof runs: propositional sequents need no program steps.
  val pl_verify_heuristics: List[String] = List("simplifier", "pl case distinction", "cntex batch mode")
  val dl_verify_heuristics: List[String] =
    List("symbolic execution", "simplifier", "pl case distinction", "dl case distinction", "cntex batch mode")
}
