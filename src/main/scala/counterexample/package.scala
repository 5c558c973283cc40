package object counterexample {
  // The heuristics a counterexample subproof runs: propositional sequents need no program steps.
  // The search splits variables by constructor cuts and reports the first goal that is a counterexample ("wrong goal").
  val pl_verify_heuristics: List[String] =
    List("simplifier", "pl case distinction", "cntex batch mode", "constructor cut", "give value", "wrong goal")
  val dl_verify_heuristics: List[String] =
    List("symbolic execution", "simplifier", "pl case distinction", "dl case distinction", "cntex batch mode",
         "constructor cut", "give value", "wrong goal")
}
