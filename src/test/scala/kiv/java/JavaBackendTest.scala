package kiv.java

import java.nio.file.Files
import kiv.communication._
import kiv.communication.BackendDriver.{answer, exit, inProject, run, cmd => on}
import kiv.communication.SystemState.Busy
import kiv.kivstate.Devinfo
import kiv.lemmabase.Javaaxiomtype
import kiv.project.Specname
import org.junit.Assert._
import org.junit.{After, Test}

/** The Java unit jclass of the test project (src/test/resources/project) through the backend as kiv.Main starts it. */
class JavaBackendTest {
  private def cmd(f : Devinfo => Devinfo) : Command =
    new Command with CosiCommand { def apply(kiv : KIVInterface) = new Backend(f(kiv.asInstanceOf[Backend].devinfo)) }

  /** jcompileandsave saves the compiled units in the working directory of the program. */
  @After def removeSavedUnits() : Unit = new java.io.File("ann-all-01.cus").delete()

  @Test(timeout = 120000)
  def javaClassLoadedProvedAndExported() : Unit = inProject("/project") { dir =>
    val backend = kiv.Main.startBackend()
    assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent]))
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("jclass"))))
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
    assertTrue(out.toString, out.toString.contains("p.A: 40, constructors: 1, imethods: 1"))
    // the theorem of the sequents file about the body of the method inc of A, proved with the Java heuristics
    run(on(_.LoadNewTheorems()))
    val heuristics = on(_.SelectHeuristics(Some((Some(true), List("axiom", "prop simplification", "strong simplifier", "simple java stuff",
                                                                    "always doit java stuff", "after simplify java stuff", "java jump")))))
    run(on(_.BeginProof("inc-terminates")))
    run(heuristics)
    run(cmd { d => devinfo = d; d })
    assertEquals(Nil, devinfo.devinfoseqinfo)
    assertTrue(devinfo.devinfoctree.toString.contains("jfield"))
    // the theorem that calls inc: the Java heuristics run jcall and simplify the goals it leaves
    run(BeginProofExtCommand("inc-call", false, true, false))
    run(heuristics)
    run(cmd { d => devinfo = d; d })
    val tree = devinfo.devinfoctree.toString
    assertTrue(tree.contains("jcall") && tree.contains("simplifier"))

    assertTrue(run(ExportJavaSourceFilesCommand()).contains(WriteStatusEvent("Wrote specs/jclass/java_source/java/lang/Object.java, specs/jclass/java_source/p/A.java.")))
    assertEquals(new String(Files.readAllBytes(dir.resolve("specs/jclass/A.java"))),
                 new String(Files.readAllBytes(dir.resolve("specs/jclass/java_source/p/A.java"))))
    assertTrue(Files.exists(dir.resolve("specs/jclass/java_source/java/lang/Object.java")))

    // a type error: refused with the type check's message, its cause shown in Output
    Files.write(dir.resolve("specs/jclass/A.java"), "package p;\npublic class A {\n  int x;\n  void set(boolean b) { x = b; }\n}\n".getBytes)
    TheCommandQueue.send(LoadJavaFileCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    TheEventQueue.take() match {
      case WriteDisplayEvent(_, msg) => assertTrue(msg, msg.contains("type check failed for Jkfieldassign"))
      case ev => fail(ev.toString)
    }
    TheEventQueue.take() match {
      case WriteErrorEvent(msg) => assertTrue(msg, msg.contains("p.A"))
      case ev => fail(ev.toString)
    }
    TheCommandQueue.send(ErrorOkCommand())
    assertEquals(Nil, answer())
    // an int method whose while (true) a break can leave, with no return after the loop: refused, not every path returns
    Files.write(dir.resolve("specs/jclass/A.java"), "package p;\npublic class A {\n  int m(boolean b) { while (true) { if (b) break; } }\n}\n".getBytes)
    TheCommandQueue.send(LoadJavaFileCommand())
    val evs = Iterator.continually(TheEventQueue.take()).takeWhile(e => e != SystemStateEvent(SystemState.Idle) && !e.isInstanceOf[WriteErrorEvent]).toList
    assertTrue(evs.toString, evs.exists { case WriteDisplayEvent(_, msg) => msg.contains("does not always return") case _ => false })
    TheCommandQueue.send(ErrorOkCommand())
    assertEquals(Nil, answer())
    exit(backend)
  }

  @Test(timeout = 120000)
  def loadedClassesFollowTheUnit() : Unit = inProject("/project") { dir =>
    var backend = kiv.Main.startBackend()
    answer()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("jclass"))))
    run(LoadJavaFileCommand())
    run(SaveUnitCommand())
    exit(backend)
    // a new start of the program: no classes are loaded
    kiv.util.globaloptions.setcurrentjktypedeclarations(Nil)
    backend = kiv.Main.startBackend()
    answer()
    run(WorkOnUnitCommand(Some(Specname("jclass"))))
    run(on(_.LoadNewTheorems()))
    var devinfo : Devinfo = null
    run(cmd { d => devinfo = d; d })
    assertTrue(devinfo.devinfobase.thelemmas.exists(_.lemmaname == "inc-call"))
    // after work on another unit and back
    run(WorkOnUnitCommand(Some(Specname("elemq"))))
    run(WorkOnUnitCommand(Some(Specname("jclass"))))
    Files.write(dir.resolve("specs/jclass/sequents"), "lemmas\n  set-y : is_normal_mode(jcon.mode) |- \\< jcon/ p.A(int y) { x = y; } \\> true;\n".getBytes)
    run(on(_.LoadNewTheorems()))
    run(cmd { d => devinfo = d; d })
    assertTrue(devinfo.devinfobase.thelemmas.exists(_.lemmaname == "set-y"))
    // a theorem naming a package and class the unit lacks: the "Try again?" dialog gets the cause, without raw font tags
    Files.write(dir.resolve("specs/jclass/sequents"), "lemmas\n  bad : |- \\< jcon/ { int r = z.B.m(); } \\> true;\n".getBytes)
    TheCommandQueue.send(on(_.LoadNewTheorems()))
    val msg = Iterator.continually(TheEventQueue.take()).collectFirst { case ReadConfirmEvent(text, _) => text }.get
    TheCommandQueue.send(ConfirmNoCommand())
    answer()
    assertTrue(msg, msg.contains("classify-name: z should be a package but is not.") && !msg.contains("<font"))
    run(on(_.BeginProof("set-y")))
    run(cmd { d => devinfo = d; d })
    assertTrue(devinfo.devinfoseq.toString, devinfo.devinfoseq.toString.contains("Jkfieldassign"))
    exit(backend)
  }

  /** The unit walk (src/test/resources/walk, the try-out's): loops, a labelled for, switch, compound assignment, ++,
   *  comparisons, new objects and arrays, static and constructor calls load; the Java heuristics unwind the loop of
   *  down with jwhile (and that of cont, the target of its continue before the repeated loop), and run parts (i++, +=,
   *  >=, new int[3], new w.Walk(), a labelled block) without an error; they prove twice-three. */
  @Test(timeout = 120000)
  def walkLoadedAndProved() : Unit = inProject("/walk") { _ =>
    def ok(c : Command) : Unit = {
      TheCommandQueue.send(c)
      var ev = TheEventQueue.take()
      while (ev != SystemStateEvent(kiv.communication.SystemState.Idle)) {
        ev match { case WriteErrorEvent(msg) => TheCommandQueue.send(ErrorOkCommand()); answer(); fail(msg) case _ => }
        ev = TheEventQueue.take()
      }
    }
    val backend = kiv.Main.startBackend()
    answer()
    run(AddUnitsCommand())
    ok(WorkOnUnitCommand(Some(Specname("walk"))))
    ok(LoadJavaFileCommand())
    var devinfo : Devinfo = null
    run(cmd { d => devinfo = d; d })
    val lemmas = devinfo.devinfobase.thelemmas.map(_.lemmaname)
    assertTrue(lemmas.toString, List("walk-classes", "initdone-Walk", "instfields-Walk").forall(lemmas.contains))
    ok(on(_.LoadNewTheorems()))
    ok(on(_.SelectHeuristics(Some((Some(false), List("simple java stuff", "after simplify java stuff", "always doit java stuff",
                                                    "java jump", "Java: new <exception>", "simplifier", "smt (100ms)"))))))
    // the heuristics on, with one in front that turns them off once the loop is unwound twice (it would go on)
    def heuristics(stop : Devinfo => Boolean) : Command = cmd { d =>
      val stopper : (String, Devinfo => Devinfo, (kiv.proof.Seq, kiv.proof.Goalinfo, Devinfo) => Devinfo) =
        ("stop", identity, (_, _, dev) => if (stop(dev)) dev.set_devinfosysinfo(dev.devinfosysinfo.copy(heuristicsoffp = true))
                                          else throw kiv.basic.Failure)
      kiv.heuristic.heuloop.run_heuristics(d.set_devinfosysinfo(d.devinfosysinfo.copy(
        currentheuristics = stopper :: d.devinfosysinfo.currentheuristics, heuristicsoffp = false)))
    }
    def tree = { run(cmd { d => devinfo = d; d }); devinfo.devinfoctree.toString }
    ok(on(_.BeginProof("down")))
    ok(heuristics(_.devinfoctree.toString.split("jwhile").length > 2))
    assertTrue(tree.split("jwhile").length > 2)
    run(on(_.CloseProof(false)))
    // jwhile on a loop with a continue: the continue's target comes after the body, before the repeated loop
    ok(on(_.BeginProof("cont")))
    ok(heuristics(_.devinfoctree.toString.contains("jwhile")))
    assertTrue("(?s)Jkif\\(.*Jktarget\\(.*Jkwhile\\(".r.findFirstIn(tree).isDefined)
    run(on(_.CloseProof(false)))
    ok(on(_.BeginProof("parts")))
    val parts = List("jincdec", "jcompassign", "jif", "jnewarray", "jnew", "jstatic", "jlabel")
    ok(heuristics(d => parts.forall(d.devinfoctree.toString.contains)))  // they would go on to a jassign intro that asks for a variable
    assertTrue(parts.forall(tree.contains))
    // twice-three: the library's axioms (addClass keeps the mode and sets the init field, the modes exclude each other)
    // close the branches after w.Walk's initialisation; the heuristics prove it (stopped at five jstatic should they go on)
    run(on(_.CloseProof(false)))
    ok(on(_.BeginProof("twice-three")))
    ok(heuristics(_.devinfoctree.toString.split("jstatic").length > 10))
    assertEquals(Nil, { tree; devinfo.devinfoseqinfo })
    assertEquals(Some(GUITheorem.Status.Proved), run(on(_.CloseProof(true))).collectFirst { case e : BeginThmbaseEvent =>
      (e.addlemmas ++ e.updlemmas).find(_.name == "twice-three").get.status })
    exit(backend)
  }
}
