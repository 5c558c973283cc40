/*
 * Declares what the CVC4 binary supports and runs an SMT-LIB2 input through it with
 * ProcessLauncher under the ALL_SUPPORTED logic, returning no quantifier instances.
 */
package kiv.smt
package solver

import kiv.smt.Solver._
import kiv.smt.Solver.Features._
import kiv.smt.smtlib2.Solver.SMTlib2Features
import kiv.smt.smtlib2.Solver.SMTlib2Features._

/** Runs the CVC4 binary as an SMT-LIB2 solver. */
class CVC4(val cvc4Path : String) extends kiv.smt.smtlib2.Solver {
  def features : Set[Feature] = {
    Set(LinearArithmetic, UnconstrainedArrays)
  }

  override def smtlib2Features : Set[SMTlib2Features] = Set(QuantifierPattern)

  override def smtlib2LogicSelectionCommand: String = {
    "(set-logic ALL_SUPPORTED)\n"
  }

  def apply(input : String, timeout : Int, runtimeOptions : Set[RuntimeOptions.Value]): (ProcessResult, List[QuantifierInstance]) = {
    var cmdline : List[String] = List[String](cvc4Path)
    if (timeout > 0) {
      // Each check gets half the overall limit: a timeout of 10000 gives --tlimit-per=5000 and
      // --tlimit=10000, and a timeout of zero or less adds no limit flags.
      cmdline :+= "--tlimit-per="+(timeout/2)
      cmdline :+= "--tlimit="+(timeout)
    }
    cmdline ++= List("--lang=smt2")
    (ProcessLauncher(cmdline, input, timeout), List())
  }
}
