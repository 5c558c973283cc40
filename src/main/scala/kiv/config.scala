package kiv

import _root_.java.io.File

/** Settings of the system that are fixed at start. */
object config {
  /** Input of expression lists goes to the dialog that checks the input itself. */
  val newInputWindow: Boolean = true

  object kodkod {
    val debug: Boolean = false
    val MIN_SCOPE: Int = 1
    val MAX_SCOPE: Int = 5
    val SOLVER_TIMEOUT_MS: Int = 10000
  }

  /** Names of the environment variables read here. */
  object environment {
    val SMT_LIBZ3JAVA_PATH = "SMT_LIBZ3JAVA_PATH"
    val SMT_Z3_PATH = "SMT_Z3_PATH"
    val SMT_CVC4_PATH = "SMT_CVC4_PATH"
    val SMT_SOLVER = "SMT_SOLVER"
  }

  /** The native library of the Z3 Java interface, if its environment variable is set. */
  val LibZ3JavaPath: Option[File] = sys.env.get(environment.SMT_LIBZ3JAVA_PATH).map(new File(_))

  /** The solver programs of the SMT rule (Debian's z3 and cvc4, found on the PATH unless set). */
  val Z3Path: String = sys.env.getOrElse(environment.SMT_Z3_PATH, "z3")
  val CVC4Path: String = sys.env.getOrElse(environment.SMT_CVC4_PATH, "cvc4")

  /** The solver of the SMT rule: z3, cvc4 or z3java (the Java binding); the property kiv.smt.solver comes first. */
  def SMTSolver: String = sys.props.getOrElse("kiv.smt.solver", sys.env.getOrElse(environment.SMT_SOLVER, "z3"))

  /** The time limit (ms) of the SMT rule applied without one. */
  val SMTTimeout: Int = 10000
}
