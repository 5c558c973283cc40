/*
 * Starts the command and reads stdout and stderr on futures while the input goes to stdin, so
 * neither pipe is left unread during the write. A killed process yields no exit code but still
 * returns the output it printed. An interrupted wait kills the process and rethrows.
 */
package kiv.smt

import java.io.{InputStream, OutputStreamWriter}
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration.Duration
import scala.io.Source
import scala.jdk.CollectionConverters._

/** Runs a program with the given input on its stdin; a positive timeout (ms) kills it a second after. */
object ProcessLauncher {
  def apply(cmdline: List[String], input: String, timeout: Int): ProcessResult = {
    val process = new ProcessBuilder(cmdline.asJava).start()
    def lines(in: InputStream) = Future { Source.fromInputStream(in, "UTF-8").getLines().toList }
    val out = lines(process.getInputStream)
    val err = lines(process.getErrorStream)
    val writer = new OutputStreamWriter(process.getOutputStream, StandardCharsets.UTF_8)
    // A failed write is ignored, for example when the program exits without reading stdin.
    try { writer.write(input); writer.close() } catch { case _: java.io.IOException => }
    try {
      // A timeout of zero or below waits with no limit.
      val finished = if (timeout > 0) process.waitFor(timeout + 1000L, TimeUnit.MILLISECONDS) else { process.waitFor(); true }
      if (!finished) process.destroyForcibly().waitFor()
      ProcessResult(Await.result(out, Duration.Inf), Await.result(err, Duration.Inf),
        if (finished) Some(process.exitValue()) else None)
    } catch {
      case e: InterruptedException => process.destroyForcibly(); throw e
    }
  }
}
