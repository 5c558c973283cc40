package kiv.smt

/** The output lines and the exit code (None when the process was killed) of an external program. */
case class ProcessResult(stdout: List[String], stderr: List[String], exitCode: Option[Int])
