package kiv.printer

import org.junit.Test
import org.junit.Assert._

class PrintmodesTest {

  /** A list that does not fit the line breaks before the first item that does not fit. */
  @Test def listBreaksAtLineLength() : Unit = {
    val saved = prettyprint.pp_line_length
    prettyprint.pp_line_length = 20
    try {
      assertEquals("(alpha, beta, gamma,\n delta)", prettyprint.xpp(List("alpha", "beta", "gamma", "delta")))
      assertEquals("(a, b)", prettyprint.xpp(List("a", "b")))
      // After the given number of lines the text is cut off.
      assertEquals("(alpha, beta, gamma,\n...", prettyprint.xpp_truncated(List("alpha", "beta", "gamma", "delta"), 0, 1, false))
    } finally prettyprint.pp_line_length = saved
  }
}
