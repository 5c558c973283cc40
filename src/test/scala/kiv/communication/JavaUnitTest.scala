package kiv.communication

import java.nio.file.{Files, Path}
import kiv.fileio.{Directory, file}
import kiv.kivstate.{Devinfo, Systeminfo, Unitinfo}
import kiv.lemmabase.{Javaaxiomtype, Lemmabase}
import kiv.project.{Dummydevgraph, Specname}
import kiv.expr.{Op, Xov, typefuns}
import kiv.signature.{Currentsig, defnewsig, globalsig}
import org.junit.Assert._
import org.junit.Test

class JavaUnitTest {
  /** The part of the Java library's signature that loading the class uses. */
  private def javasig() : Unit = {
    def ty(sorts : String*) = {
      val ts = sorts.toList.map(s => typefuns.mksort(Symbol(s)).toType)
      if (ts.length == 1) ts.head else globalsig.mkfuntype(ts.init, ts.last)
    }
    val ops = List(("int_type", ty("javatype")), ("void_type", ty("javatype")), ("boolean_type", ty("javatype")), ("mkclasstype", ty("classname", "javatype")),
                   ("mkfs", ty("classname", "javatype", "fieldOrIndex", "fieldspec")), (".field", ty("fieldname", "fieldOrIndex")),
                   ("<_1", ty("classname", "classname", "bool")), ("≤", ty("classname", "classname", "bool")),
                   ("class∃", ty("string", "classname", "bool")), ("interface∃", ty("string", "classname", "bool")),
                   ("is_abstract", ty("classname", "bool")), ("init", ty("string", "context", "bool")),
                   ("initdone", ty("classname", "context", "bool")))
    defnewsig.setcurrentsig(Currentsig.empty_currentsig.add_entries(
      ops.map { case (n, t) => Op(Symbol(n), t, 0, Nil) } ::: List(Xov(Symbol("class"), ty("classname"), false), Xov(Symbol("this"), ty("reference"), false),
                                                                              Xov(Symbol("jcon"), ty("context"), false))))
  }

  /** A project with the unit u whose javafiles names Object.java (java.lang.Object) and A.java of the text. */
  private def unit(text : String) : (Path, Devinfo) = {
    val proj = Files.createTempDirectory("JavaUnitTest")
    val udir = Files.createDirectories(proj.resolve("specs/u/proofs"))
    Files.writeString(proj.resolve("specs/u/javafiles"), "Object.java\nA.java\n")
    Files.writeString(proj.resolve("specs/u/Object.java"), "package java.lang;\npublic class Object { }\n")
    Files.writeString(proj.resolve("specs/u/A.java"), text)
    javasig()
    val base = Lemmabase.default_lemmabase(0).copy(lemmadir = Directory(udir.toString + "/"))
    val uinfo = Unitinfo(Specname("u"), Systeminfo.default_sysinfo(), base, Currentsig.empty_currentsig, null, Nil)
    (proj.resolve("specs/u"), Devinfo(Dummydevgraph, Directory(proj.toString + "/"), List(uinfo), Some(Specname("u")), Nil, Nil, false, 0))
  }

  @Test def javaFileLoadedIntoUnitAndExported() : Unit = {
    val text = "package p;\npublic class A {\n  int x;\n  int inc(int y) { x = x + y; return x; }\n}\n"
    val (udir, devinfo) = unit(text)
    try {
      val loaded = BackendbackendE.load_java_files(BackendbackendE.javafiles_of_unit(devinfo), devinfo)
      val lemmas = loaded.devinfobase.thelemmas
      val classes = lemmas.find(_.lemmatype == Javaaxiomtype).get
      assertEquals("u-classes", classes.lemmaname)
      assertTrue(lemmas.length > 1)
      assertEquals(List("java.lang.Object", "p.A"), loaded.devinfosysinfo.sysdatas.datajavatypedecls.map(kiv.java.javafct.jktdnamestring).sorted)
      val out = BackendbackendE.export_java_source_files(loaded)
      assertEquals(List(udir.resolve("java_source/java/lang/Object.java").toString, udir.resolve("java_source/p/A.java").toString), out)
    } finally new java.io.File("ann-all-01.cus").delete()
  }

  @Test def javaFileWithTypeErrorRefused() : Unit = {
    val (_, devinfo) = unit("package p;\npublic class A {\n  int x;\n  void set(boolean b) { x = b; }\n}\n")
    try {
      val e = assertThrows(classOf[kiv.basic.Usererror], () => BackendbackendE.load_java_files(BackendbackendE.javafiles_of_unit(devinfo), devinfo))
      assertTrue(e.getMessage, e.getMessage.contains("p.A"))
    } finally new java.io.File("ann-all-01.cus").delete()
  }
}
