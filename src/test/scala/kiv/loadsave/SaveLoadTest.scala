/*
 * Checks the exact bytes Save writes for a small list, and that Save refuses an object it cannot
 * encode with a Typeerror.
 */
package kiv.loadsave

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import kiv.basic.Typeerror

class SaveLoadTest {
  def tempfile() : String = { val f = File.createTempFile("lispsave", ".obj"); f.deleteOnExit(); f.getPath }

  /** The cells of List("a", 7): atoms "a", 7, NIL (0-2), (7 . NIL) (3), ("a" . 3) (4, the root). */
  @Test def saveWritesCells() : Unit = {
    val f = tempfile()
    Save(List("a", 7), f)
    // Each number is written as four bytes, most significant first, so 3 becomes 0, 0, 0, 3.
    val ints = List(5, 5, 5, 1, 0, 5, 5, 5, 2, 3).flatMap(i => List(0, 0, 0, i))
    val expected = "PPL-SAVED-OBJECT\n21\nNIL\n5\n4\n(NIL 7 \"a\")\nNIL\nxxxx".getBytes.toList ++ ints.map(_.toByte)
    assertEquals(expected, Files.readAllBytes(new File(f).toPath).toList)
  }

  @Test def unsaveableObject() : Unit =
    assertThrows(classOf[Typeerror], () => Save(List(new Object), tempfile()))
}
