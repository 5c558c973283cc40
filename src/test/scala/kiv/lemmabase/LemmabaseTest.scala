package kiv.lemmabase

import java.nio.file.{Files, Path}

import org.junit.Test
import org.junit.Assert._
import kiv.basic.Typeerror
import kiv.expr.Xov
import kiv.fileio.Directory
import kiv.fileio.globalfiledirnames.{proof_string, proof_info_string}
import kiv.kivstate.Systeminfo
import kiv.proof.Seq
import kiv.signature.globalsig
import kiv.spec.Theorem

class LemmabaseTest {
  private val sysinfo = Systeminfo.default_sysinfo()
  private val p = Xov(Symbol("p"), globalsig.bool_sort, false)
  private val q = Xov(Symbol("q"), globalsig.bool_sort, false)
  private val (seq1, seq2) = (Seq(List(p), List(p)), Seq(List(q), List(p, q)))

  /** A base with the axioms ax-1 (p |- p) and lem (q |- p, q), in the directory; lem uses ax-1. */
  private def base(dir : Directory) : Lemmabase = {
    val b = addlemma.add_some_axioms("ax", List(Theorem("", seq1, Nil, "first"), Theorem("lem", seq2, Nil, "")),
                                     Lemmabase.default_lemmabase(1).copy(lemmadir = dir), sysinfo)
    b.setThelemmas(b.thelemmas.map(l => if (l.lemmaname == "lem") l.setUsedlemmas(List("ax-1")) else l))
  }

  @Test def addRenameAndDeleteLemmas() : Unit = {
    val b = base(Directory(""))
    assertEquals(List("ax-1", "lem"), b.thelemmas.map(_.lemmaname))
    assertEquals(List("ax-1", "lem"), b.addedlemmas)
    // unnamed theorems added together get numbers that neither the base nor each other hold
    assertEquals(List("ax-1", "ax-2", "ax-3", "lem"), addlemma.add_some_axioms("ax", List(Theorem("", seq2, Nil, ""), Theorem("", Seq(Nil, List(q)), Nil, "")),
                                                                            b, sysinfo).thelemmas.map(_.lemmaname))
    val ax = b.thelemmas.get_lemma("ax-1")
    assertEquals((seq1, "first", Axiomlemma, "ax-1" + proof_string), (ax.thelemma, ax.lemmacomment, ax.lemmatype, ax.prooffilename))
    assertEquals("created", ax.histinfo.head._1)
    // renaming: the lemma, its files and the lemmas that use it follow the new name
    val r = b.rename_lemma_base("ax-1", "base", sysinfo)
    assertEquals(List("base", "lem"), r.thelemmas.map(_.lemmaname))
    assertEquals(List("base" + proof_string, "base" + proof_info_string), List(r.thelemmas.head.prooffilename, r.thelemmas.head.infofilename))
    assertEquals(seq1, r.thelemmas.head.thelemma)
    assertEquals(List("base"), r.thelemmas.get_lemma("lem").usedlemmas)
    assertEquals("base", r.addedlemmas.head)
    // a new theorem must not repeat a name (in any case) or a sequent of the base
    val errs = addlemma.check_new_theorem(Theorem("BASE", seq1, Nil, ""), r.thelemmas, 1)
    assertEquals(2, errs.length)
    assertTrue(errs.head.contains("another lemma with the name 'BASE'") && errs(1).contains("sequent is not new"))
    // once deleted, the name and the sequent are free again
    assertEquals(Nil, addlemma.check_new_theorem(Theorem("base", seq1, Nil, ""), r.thelemmas.remove_linfo("base"), 1))
  }

  @Test def renamingMovesProofFiles() : Unit = {
    val tmp : Path = Files.createTempDirectory("lemmas")
    val dir = Directory(tmp.toString + "/")
    Files.write(tmp.resolve("ax-1" + proof_string), Array[Byte](1))
    Files.write(tmp.resolve("ax-1" + proof_info_string), Array[Byte](2))
    try {
    val b = base(dir)
    val b1 = b.setThelemmas(b.thelemmas.map(_.setProofexistsp(true)))
    val (b2, locks) = b1.rename_lemma_files("ax-1", "base", b1.rename_lemma_base("ax-1", "base", sysinfo), dir)
    assertEquals(Nil, locks)
    assertEquals(List("base"), b2.lockedlemmas)
    assertArrayEquals(Array[Byte](1), Files.readAllBytes(tmp.resolve("base" + proof_string)))
    assertArrayEquals(Array[Byte](2), Files.readAllBytes(tmp.resolve("base" + proof_info_string)))
    assertFalse(Files.exists(tmp.resolve("ax-1" + proof_string)))
    } finally Files.walk(tmp).sorted(java.util.Comparator.reverseOrder[Path]()).forEach(f => Files.delete(f))
  }

  @Test def renamingAMissingLemma() : Unit =
    assertThrows(classOf[Typeerror], () => base(Directory("")).rename_lemma_base("ax-2", "base", sysinfo))
}
