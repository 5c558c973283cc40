package kiv.communication

import java.nio.file.{Files, Path}
import kiv.expr.{Dia, Op, Xov, exprfuns, typefuns}
import kiv.fileio.Directory
import kiv.java.{Jkmethoddeclaration, javafct, jk}
import kiv.kivstate.{Devinfo, Systeminfo, Unitinfo}
import kiv.lemmabase.{Javaaxiomtype, Lemmabase}
import kiv.project.{Dummydevgraph, Specname}
import kiv.proof._
import kiv.signature.{Currentsig, defnewsig, globalsig}
import kiv.simplifier.{Datasimpstuff, Simpllist}
import org.junit.Assert._
import org.junit.{After, Test}

class JavaUnitTest {
  private def ty(sorts : String*) = {
    val ts = sorts.toList.map(s => typefuns.mksort(Symbol(s)).toType)
    if (ts.length == 1) ts.head else globalsig.mkfuntype(ts.init, ts.last)
  }
  private val jcon = Xov(Symbol("jcon"), ty("context"), false)
  private val thisv = Xov(Symbol("this"), ty("reference"), false)

  /** The part of the Java library's signature (new store model) that loading and running the class use. */
  private def javasig() : Unit = {
    val ops = List(("int_type", "javatype"), ("void_type", "javatype"), ("boolean_type", "javatype"), ("mkclasstype", "classname javatype"),
      ("mkfs", "classname javatype fieldOrIndex fieldspec"), (".field", "fieldname fieldOrIndex"), ("<_1", "classname classname bool"),
      ("≤", "classname classname bool"), ("class∃", "string classname bool"), ("interface∃", "string classname bool"),
      ("is_abstract", "classname bool"), ("init", "string context bool"), ("initdone", "classname context bool"),
      ("'", "fieldspec fieldspecs"), ("[]", "fieldspecs"), ("+", "fieldspecs fieldspecs fieldspecs"), ("instfields", "classname fieldspecs"),
      ("statfields", "classname fieldspecs"), ("+", "int int int"), (".mode", "context javamode"), (".mode:=", "context javamode context"),
      ("is_normal_mode", "javamode bool"), ("return", "javavalue javamode"), ("null", "reference"), ("×", "reference fieldspec refkey"),
      ("[]", "context refkey javavalue"), ("]", "context refkey javavalue context"), ("coerce", "javavalue javatype javavalue"),
      (".val", "javavalue int"), ("mkjavavalue", "int javavalue"))
    defnewsig.setcurrentsig(Currentsig.empty_currentsig.add_entries(
      ops.map { case (n, t) => Op(Symbol(n), ty(t.split(" ").toIndexedSeq : _*), 0, Nil) } :::
      List(Xov(Symbol("class"), ty("classname"), false), thisv, jcon)))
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
    val sysinfo = Systeminfo.default_sysinfo()
    val simp = Datasimpstuff(Simpllist.null_dlsimpllist, Simpllist.null_dlsimpllist, (Nil, Nil), Nil)
    val uinfo = Unitinfo(Specname("u"), sysinfo.copy(sysdatas = sysinfo.sysdatas.copy(datasimp = simp)), base,
                         Currentsig.empty_currentsig, null, Nil)
    (proj.resolve("specs/u"), Devinfo(Dummydevgraph, Directory(proj.toString + "/"), List(uinfo), Some(Specname("u")), Nil, Nil, false, 0))
  }
  private def load(devinfo : Devinfo) = BackendbackendE.load_java_files(BackendbackendE.javafiles_of_unit(devinfo), devinfo)
  private val classA = "package p;\npublic class A {\n  int x;\n  int inc(int y) { x = x + y; return x; }\n}\n"

  private val sig = globalsig.readcurrentsig

  /**
   * jcompileandsave saves the compiled units in the working directory; the signature and the
   * events the proof sent (its status lines) are those of the other tests again.
   */
  @After def cleanUp() : Unit = {
    new java.io.File("ann-all-01.cus").delete()
    defnewsig.setcurrentsig(sig)
    val end = WriteStatusEvent("JavaUnitTest done")
    TheEventQueue.offer(end)
    while (TheEventQueue.take() != end) {}
  }

  @Test def javaFileLoadedIntoUnitAndExported() : Unit = {
    val (udir, devinfo) = unit(classA)
    val loaded = load(devinfo)
    val lemmas = loaded.devinfobase.thelemmas
    assertEquals(List("u-classes"), lemmas.filter(_.lemmatype == Javaaxiomtype).map(_.lemmaname))
    assertTrue(lemmas.exists(_.lemmaname == "initdone-A"))
    assertEquals(List("java.lang.Object", "p.A"), loaded.devinfosysinfo.sysdatas.datajavatypedecls.map(javafct.jktdnamestring).sorted)
    // loading again replaces the Java lemmas
    assertEquals(lemmas.map(_.lemmaname), load(loaded).devinfobase.thelemmas.map(_.lemmaname))
    assertEquals(List(udir.resolve("java_source/java/lang/Object.java").toString, udir.resolve("java_source/p/A.java").toString),
                 BackendbackendE.export_java_source_files(loaded))
    assertEquals(classA, Files.readString(udir.resolve("java_source/p/A.java")))
  }

  @Test def javaFileWithTypeErrorRefused() : Unit = {
    val (_, devinfo) = unit("package p;\npublic class A {\n  int x;\n  void set(boolean b) { x = b; }\n}\n")
    val e = assertThrows(classOf[kiv.basic.Usererror], () => load(devinfo))
    assertTrue(e.getMessage, e.getMessage.contains("p.A"))
  }

  /** In normal mode and with this not null, the body of inc terminates: closed by the Java heuristics and the simplifier. */
  @Test def methodBodyProvedByJavaHeuristics() : Unit = {
    val loaded = load(unit(classA)._2)
    val tds = loaded.devinfosysinfo.sysdatas.datajavatypedecls
    val a = tds.find(td => javafct.jktdnamestring(td) == "p.A").get
    val body = javafct.jkbody(a).collectFirst { case m : Jkmethoddeclaration if m.jkmd_name == "inc" => m.jkmd_block }.get
    val goal = Seq(List(jk.jnormal_test(jcon), exprfuns.mkneg(exprfuns.mkeq(thisv, jk.nullref))),
                   List(Dia(jk.makejavaunit(jcon, tds, true, body), globalsig.bool_true)))
    val info = Goalinfo(Maingoaltype, Nogoaltypeinfo, 1, Treepath(Nil), 0, 1, 0, goal.ant.map(_ => Fmainfo.default_fmainfo),
                        goal.suc.map(_ => Fmainfo.default_fmainfo), Nil, false, false, Nil)
    val heus = List("axiom", "strong simplifier", "simple java stuff", "always doit java stuff", "after simplify java stuff", "java jump")
      .map(h => kiv.heuristic.kivheuristics.cosi_heuristics.find(_._1 == h).get._3)
    def prove(dev : Devinfo, steps : Int) : Devinfo =
      if (dev.devinfoseqinfo.isEmpty || steps == 0) dev
      else {
        val gi = dev.devinfoseqinfo.head
        val seq = dev.devinfoctree.prem(gi.goalno)
        val next = heus.iterator.map(h => scala.util.Try(h(seq, gi, dev))).collectFirst { case scala.util.Success(d) => d }
        prove(next.getOrElse(throw new AssertionError("no heuristic applies to " + kiv.printer.prettyprint.xpp(seq))), steps - 1)
      }
    val proved = prove(loaded.put_unitinfo(loaded.get_unitinfo().setUnitinfotreeinfo(Treeinfo(goal, List(info)))), 100)
    assertEquals(Nil, proved.devinfoseqinfo)
    assertTrue(proved.devinfoctree.toString.contains("jfield"))
  }
}
