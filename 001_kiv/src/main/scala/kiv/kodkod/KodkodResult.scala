package kiv.kodkod

import kiv.expr.Expr
import kiv.spec.Gen
import kodkod.engine.Solution
import kiv.config.kodkod._

/**
 * Datatype that encapuslates the result of a Kodkod-check.
 * In the case of a found counterexample this includes all relevant 
 * information for the retranslation of the Instance. 
 */
trait KodkodResult {
  /**
   * Only Counterexample returns a non-empty list; every other result returns List().
   */
  def resultExprs: List[Expr]
  def resultMsg: String
}

/**
 * Result for a found counterexample. Contains the Kodkod Solution, SymbolMapping and generated Datatypes.
 */
case class Counterexample(sol: Solution, sMapping: SymbolMapping, gens: List[Gen], theorem: Expr) extends KodkodResult {
  /**
   * Retranslation runs once, when the object is built, so its cost and any exception it throws
   * come here and not when the message or expressions are requested.
   */
  val cx = new RetranslationUntyped(sMapping, gens, sol)
  val asg = cx.findInstances(theorem)

  override def resultMsg: String = 
    // For expressions a and b this gives "Counterexample found:\n\n  a\n  b\n"; an empty list
    // still yields the header and a newline.
    asg.map(kiv.printer.prettyprint.xpp(_)).mkString("Counterexample found:\n\n  ", "\n  ", "\n")

  override def resultExprs: List[Expr] = asg
}

/**
 * No counterexample found due to Timeout of the Kodkod Solver.
 */
case class Timeout(scope: Int) extends KodkodResult {
  override def resultMsg: String =
    "Timeout-limit reached, counterexample-search stopped with scope = "+scope+". Timeout: "+SOLVER_TIMEOUT_MS+"ms."

  override def resultExprs: List[Expr] = List()
}

/**
 * The generated model is inconsistent, i.e. there exist no complete valid assignments.
 */
case object InconsistentModel extends KodkodResult {
  /**
   * As an object without fields it can only report the configured MAX_SCOPE, not the scope at
   * which the check stopped.
   */
  override def resultMsg: String = 
    "No consistent model could be created with scope = "+MAX_SCOPE+"."

  override def resultExprs: List[Expr] = List()
}

/**
 * No counterexample found until reaching the upper search bound for the Scope. 
 */
case object ScopeLimit extends KodkodResult {
  override def resultMsg: String = 
    "No counterexample found for scope <= "+MAX_SCOPE+". Timeout: "+SOLVER_TIMEOUT_MS+"ms."

  override def resultExprs: List[Expr] = List()
}

/**
 * Kodkod throws an CapacityExceededException
 */
case class CapacityExceeded(scope : Int, dims : String) extends KodkodResult {
  override def resultMsg : String =
    "No counterexample found for scope <= "+scope+".\nCheck stopped due to Kodkod limitations.\n"+
    "Tuples of dimensions: "+dims+" cannot be represented as an Integer."

  override def resultExprs : List[Expr] = List()
}

/**
 * Kodkod throws an RuntimeExceptions that is not caused by CapacityExceededException
 */
case class KodkodError(msg: String) extends KodkodResult {
  override def resultMsg: String =
    "An error occured during Kodkod-check.\nError message: "+msg

  override def resultExprs: List[Expr] = List()
}
