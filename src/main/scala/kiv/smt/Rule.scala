package kiv.smt

/** A rule that calls an SMT solver on the goal. */
abstract class Rule(val name: String, val debug: Boolean, val quantifierElimination: Boolean, val traceQI: Boolean)
