package kiv.smt
package solver

import kiv.smt.Solver._
import kiv.smt.Solver.Features._
import kiv.smt.smtlib2.Solver.{SMTlib2Features, SMTlib2Option}
import kiv.smt.smtlib2.Solver.SMTlib2Features._
import java.nio.file.{Path, Files}
import kiv.smt.solver.Z3TraceFile

/** This class encapsulates an instance of the Z3 solver.
  */
class Z3(val z3Path: String) extends kiv.smt.smtlib2.Solver {
  def features : Set[Feature] = {
    Set(FreeDatatypes, LinearArithmetic, NonlinearArithmetic, Lists, UnconstrainedArrays, UnsatCore)
  }

  override def smtlib2Features : Set[SMTlib2Features] = Set(FunctionOverloading, QuantifierPattern, QuantifierNoPattern)

  override def smtlib2CheckSATCommand(runtimeOptions : Set[RuntimeOptions.Value]): String = {
    // TraceQI is tested first, so it wins when QuantifierElimination is also set.
    runtimeOptions match {
        /** Check SAT using only the smt tactic */
      case x if x.contains(RuntimeOptions.TraceQI) =>
        "(check-sat-using smt)"
        /** Run quantifier elimination followed by smt in parallel with plain smt */
      case x if x.contains(RuntimeOptions.QuantifierElimination) =>
        "(check-sat-using (par-or (then qe smt) smt))"
        /** Default: run the smt tactic twice in parallel */
      case _ =>
        "(check-sat-using (par-or smt smt))"

    }
  }

  /** Autoconfig is turned off and the macro finder is turned on. */
  override def smtlib2SolverOptions(runtimeOptions : Set[RuntimeOptions.Value]): List[SMTlib2Option] = List((":auto-config", "false"), (":smt.macro-finder", "true")) ::: {
    if (runtimeOptions.contains(RuntimeOptions.AssumeSatisfiable)) {
      /** Looking for a model: use MBQI instead of E-Matching. */
      List((":smt.mbqi", "true"), (":smt.ematching", "false"), (":smt.pull-nested-quantifiers", "true"))
    }
    else {
      /** Looking for a proof: use E-Matching instead of MBQI. */
      List((":smt.mbqi", "false"), (":smt.ematching", "true"), (":smt.pull-nested-quantifiers", "false"))
    }
  }

  def apply(input : String, timeout : Int, runtimeOptions : Set[RuntimeOptions.Value]): (ProcessResult, List[QuantifierInstance]) = {
    var cmdline : List[String] = List[String](z3Path)
    if (timeout > 0) {
      // Rounds up to whole seconds, e.g. 1500 gives 2 and 1 gives 1, so the global limit is never
      // 0 for a positive timeout.
      val timeoutInSec = (timeout+999)/1000
      /** Timeout for individual checks */
      cmdline :+= "-t:"+timeout
      /** Global timeout */
      cmdline :+= "-T:"+timeoutInSec
    }
    /** Limit allocatable memory to 800mb. */
    cmdline ++= List("-memory:800", "-smt2", "-in")

    val doTrace = runtimeOptions.contains(RuntimeOptions.TraceQI)
    var traceFile : Option[Path] = None
    if (doTrace) {
      /** Enable Tracing of quantifier instantiations. */
      traceFile = Some(Files.createTempFile("z3trace", ".log"))
      // A fresh temp file is created for each traced call, and its path is handed to Z3 as a trace
      // argument.
      cmdline ++= List("trace=true", "trace_file_name="+traceFile.get.toString)
    }
    val processResult = ProcessLauncher(cmdline, input, timeout)
    // Read only after the process has returned; without tracing the instance list is Nil.
    val parsedTraceFile =
      try traceFile.map(Z3TraceFile.apply).getOrElse(Nil)
      finally traceFile.foreach(Files.deleteIfExists)
    (processResult, parsedTraceFile)

  }
}
