package kiv.fileio

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

import kiv.basic.Fileerror

class NewSaveLoadTest {
  def tempfile() : String = { val f = File.createTempFile("newsave", ".obj"); f.deleteOnExit(); f.getPath }

  @Test def roundTrip() : Unit = {
    val f = tempfile()
    val shared = List("s")
    val ds = List(List(1, 2L, BigInt("123456789012345678901234")), ("a", Some(Symbol("sym"))), None,
                  "x\ny", true, shared, shared, Nil,
                  // the info of the predicate reuse heuristic keeps its proof tree
                  kiv.heuristic.Predreuseheuinfo(kiv.proof.Seq(Nil, Nil), Nil))
    NewSave(ds, f, true)
    val back = NewLoad(f, None)
    assertEquals(ds, back)
    // an object saved twice is stored once and loads as one object
    val l = back.asInstanceOf[List[Any]]
    assertSame(l(5), l(6))
  }

  @Test def notASavedObject() : Unit = {
    val f = tempfile()
    Files.write(new File(f).toPath, "PPL-SAVED-OBJECT\n21\n".getBytes)
    assertThrows(classOf[Fileerror], () => NewLoad(f, None))
  }
}
