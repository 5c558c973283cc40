package kiv.smt

import kiv.expr.{Expr, Op, Sort, Xov}
import kiv.smt.Solver._

/** An SMT solver: decides the satisfiability of a (negated) goal over sorts, operations and axioms. */
trait Solver {
  def features : Set[Feature]

  def checkSatisfiability(goal: Expr,
                          uninterpretedSorts: Set[Sort],
                          uninterpretedOps: Set[Op],
                          axioms: List[Lemma],
                          dataTypes: List[Datatype],
                          unconstrainedArrayInstances: List[UnconstrainedArrayInstance],
                          listInstances: List[ListInstance],
                          runtimeOptions: Set[RuntimeOptions.Type],
                          timeout: Int): (String, Output)
}

object Solver {
  /** What a solver supports natively. */
  object Features extends Enumeration {
    val FreeDatatypes, LinearArithmetic, NonlinearArithmetic, Lists, UnconstrainedArrays, Model, UnsatCore = Value
  }
  type Feature = Features.Value

  /** Options of one solver run. */
  object RuntimeOptions extends Enumeration {
    type Type = Value
    val TraceQI, QuantifierElimination, AssumeSatisfiable = Value
  }

  object ReturnStatus extends Enumeration {
    val Proved, Counterexample, Inconsistent, Unknown = Value
  }

  /** Something an unsat core names. */
  trait UnsatCorePart

  /** A counterexample: interpretations of operations (parameters, body) and variables, and the universes. */
  class Model(val ops: Map[Op, (List[Xov], Expr)], val xovs: Map[Xov, Expr], val datatypes: List[Datatype])

  case class Output(status: ReturnStatus.Value, processResult: ProcessResult, quantifierInstances: List[QuantifierInstance],
                    unsatCore: Set[UnsatCorePart], model: Option[Model])

  /** A quantified formula of a trace, printed, with its name and its patterns. */
  case class Quantifier(formula: String, name: Option[String], patterns: List[String])
  case class QuantifierInstance(quantifier: Quantifier, bindings: List[String])
}
