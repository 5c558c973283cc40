package kiv.java

import java.nio.file.{Files, Path, Paths}
import kiv.communication._
import kiv.communication.SystemState.{Busy, Idle}
import kiv.expr.{Dia, Op, Xov, exprfuns, typefuns}
import kiv.kivstate.Devinfo
import kiv.lemmabase.{Javaaxiomtype, Userlemma, addlemma}
import kiv.project.Specname
import kiv.proof.Seq
import kiv.signature.{defnewsig, globalsig}
import org.junit.Assert._
import org.junit.{After, Test}

/** The Java unit jclass of the test project (src/test/resources/project) through the backend as kiv.Main starts it. */
class JavaBackendTest {
  private def answer() : List[Event] = { val ev = TheEventQueue.take(); if (ev == SystemStateEvent(Idle)) Nil else ev :: answer() }
  private def run(c : Command) : List[Event] = { TheCommandQueue.send(c); answer() }
  private def cmd(f : Devinfo => Devinfo) : Command =
    new Command with CosiCommand { def apply(kiv : KIVInterface) = new Backend(f(kiv.asInstanceOf[Backend].devinfo)) }
  private def ty(sorts : String*) = {
    val ts = sorts.toList.map(s => typefuns.mksort(Symbol(s)).toType)
    if (ts.length == 1) ts.head else globalsig.mkfuntype(ts.init, ts.last)
  }
  private val jcon = Xov(Symbol("jcon"), ty("context"), false)
  private val thisv = Xov(Symbol("this"), ty("reference"), false)

  /**
   * The operations of the Java library (new store model) that loading and running the class use;
   * the library specification is not in the project, and its operation names are not in the
   * specification syntax, so they join the unit's signature here.
   */
  private val javalib = List(("int_type", "javatype"), ("void_type", "javatype"), ("boolean_type", "javatype"), ("mkclasstype", "classname javatype"),
    ("mkfs", "classname javatype fieldOrIndex fieldspec"), (".field", "fieldname fieldOrIndex"), ("<_1", "classname classname bool"),
    ("≤", "classname classname bool"), ("class∃", "string classname bool"), ("interface∃", "string classname bool"),
    ("is_abstract", "classname bool"), ("init", "string context bool"), ("initdone", "classname context bool"),
    ("'", "fieldspec fieldspecs"), ("[]", "fieldspecs"), ("+", "fieldspecs fieldspecs fieldspecs"), ("instfields", "classname fieldspecs"),
    ("statfields", "classname fieldspecs"), ("+", "int int int"), (".mode", "context javamode"), (".mode:=", "context javamode context"),
    ("is_normal_mode", "javamode bool"), ("return", "javavalue javamode"), ("null", "reference"), ("×", "reference fieldspec refkey"),
    ("[]", "context refkey javavalue"), ("]", "context refkey javavalue context"), ("coerce", "javavalue javatype javavalue"),
    (".val", "javavalue int"), ("mkjavavalue", "int javavalue")).map { case (n, t) => Op(Symbol(n), ty(t.split(" ").toIndexedSeq : _*), 0, Nil) }

  /** Runs the body in a copy of the test project, the working directory of the backend it starts. */
  private def inProject(body : Path => Unit) : Unit = {
    val dir = Files.createTempDirectory("project")
    val src = Paths.get(getClass.getResource("/project").toURI)
    Files.walk(src).forEach(p => if (p != src) Files.copy(p, dir.resolve(src.relativize(p).toString)))
    val pwd = System.getProperty("user.dir")
    System.setProperty("user.dir", dir.toString)
    try body(dir) finally System.setProperty("user.dir", pwd)
  }

  /** jcompileandsave saves the compiled units in the working directory of the program. */
  @After def removeSavedUnits() : Unit = new java.io.File("ann-all-01.cus").delete()

  /** In normal mode and with this not null, the body of A.inc terminates: the Java heuristics with the simplifier prove it. */
  private def prove(devinfo : Devinfo) : Devinfo = {
    val heus = List("axiom", "strong simplifier", "simple java stuff", "always doit java stuff", "after simplify java stuff", "java jump")
      .map(h => kiv.heuristic.kivheuristics.cosi_heuristics.find(_._1 == h).get._3)
    def step(dev : Devinfo, n : Int) : Devinfo =
      if (dev.devinfoseqinfo.isEmpty || n == 0) dev
      else {
        val gi = dev.devinfoseqinfo.head
        val seq = dev.devinfoctree.prem(gi.goalno)
        step(heus.iterator.map(h => scala.util.Try(h(seq, gi, dev))).collectFirst { case scala.util.Success(d) => d }
               .getOrElse(throw new AssertionError("no heuristic applies to " + kiv.printer.prettyprint.xpp(seq))), n - 1)
      }
    step(devinfo, 100)
  }

  @Test(timeout = 120000)
  def javaClassLoadedProvedAndExported() : Unit = inProject { dir =>
    val backend = kiv.Main.startBackend()
    assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent]))
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("jclass"))))
    run(cmd { d => defnewsig.setcurrentsig(globalsig.readcurrentsig.add_entries(javalib)); d })
    run(LoadJavaFileCommand())
    var devinfo : Devinfo = null
    run(cmd { d => devinfo = d; d })
    val lemmas = devinfo.devinfobase.thelemmas
    assertEquals(List("jclass-classes"), lemmas.filter(_.lemmatype == Javaaxiomtype).map(_.lemmaname))
    assertTrue(lemmas.exists(_.lemmaname == "initdone-A"))
    val tds = devinfo.devinfosysinfo.sysdatas.datajavatypedecls
    assertEquals(List("java.lang.Object", "p.A"), tds.map(javafct.jktdnamestring).sorted)
    assertTrue(Files.exists(dir.resolve("specs/jclass/proofs/Javasource")))

    // the Java analyses of a theorem run on the loaded classes
    val out = new java.io.ByteArrayOutputStream
    run(cmd { d => Console.withOut(out) { try d.analyse_theorem_java_statistics(List("jclass-classes")) catch { case kiv.basic.Failure => d } } })
    assertTrue(out.toString, out.toString.contains("p.A: 37, constructors: 1, imethods: 1"))
    // a theorem about the method inc of A, proved with the Java heuristics
    val a = tds.find(td => javafct.jktdnamestring(td) == "p.A").get
    val body = javafct.jkbody(a).collectFirst { case m : Jkmethoddeclaration if m.jkmd_name == "inc" => m.jkmd_block }.get
    val goal = Seq(List(jk.jnormal_test(jcon), exprfuns.mkneg(exprfuns.mkeq(thisv, jk.nullref))),
                   List(Dia(jk.makejavaunit(jcon, tds, true, body), globalsig.bool_true)))
    run(cmd { d =>
      val base = d.devinfobase
      d.put_unitinfo(d.get_unitinfo().setUnitinfobase(base.setThelemmas(base.thelemmas :+
        addlemma.create_new_linfo("inc-terminates", goal, "", Userlemma, Nil, false))))
    })
    run(cmd(_.devinput_begin_proof_arg_loadp(kiv.command.Namecmdparam("inc-terminates"), false)))
    run(cmd(prove))
    run(cmd { d => devinfo = d; d })
    assertEquals(Nil, devinfo.devinfoseqinfo)
    assertTrue(devinfo.devinfoctree.toString.contains("jfield"))

    run(ExportJavaSourceFilesCommand())
    assertEquals(new String(Files.readAllBytes(dir.resolve("specs/jclass/A.java"))),
                 new String(Files.readAllBytes(dir.resolve("specs/jclass/java_source/p/A.java"))))
    assertTrue(Files.exists(dir.resolve("specs/jclass/java_source/java/lang/Object.java")))

    // a type error: refused with the type check's message
    Files.write(dir.resolve("specs/jclass/A.java"), "package p;\npublic class A {\n  int x;\n  void set(boolean b) { x = b; }\n}\n".getBytes)
    TheCommandQueue.send(LoadJavaFileCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    TheEventQueue.take() match {
      case WriteErrorEvent(msg) => assertTrue(msg, msg.contains("p.A"))
      case ev => fail(ev.toString)
    }
    TheCommandQueue.send(ErrorOkCommand())
    assertEquals(Nil, answer())
    TheCommandQueue.send(ExitKIVCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    backend.join(10000)
    assertFalse(backend.isAlive)
  }
}
