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
  }

  /** The native library of the Z3 Java interface, if its environment variable is set. */
  val LibZ3JavaPath: Option[File] = sys.env.get(environment.SMT_LIBZ3JAVA_PATH).map(new File(_))
}
