package kiv.communication

import java.nio.file.{Files, Path}

import org.junit.Test
import org.junit.Assert._

import kiv.communication.BackendDriver.{answer, closeUnits, cmd, exit, run}
import kiv.communication.SystemState.{Busy, Idle}
import kiv.fileio.Directory
import kiv.graph.{DevGraphEdge, DevGraphNode, DevGraphUpdate}
import kiv.project.{Specname, Unitcreated, Unitinstalled, Unitname}

/** The units of a project folder (a copy of src/test/resources/project) through the backend as kiv.Main starts it. */
class BackendUnitTest {
  private def theorems(evs: List[Event]): List[String] = evs.collectFirst { case e: BeginThmbaseEvent => e.addlemmas.map(_.name) }.get

  /**
   * Runs the body in a copy of the test project, the working directory of the backends it starts,
   * with a window that has shown no project and no theorem base yet.
   */
  private def inProject(body: Path => Unit): Unit = inCopyOf("/project")(body)
  private def inCopyOf(project: String)(body: Path => Unit): Unit = {
    kiv.gui.dialog_fct.dlg_theorembases.clear()
    kiv.gui.dialog_fct.dialog_window = null
    BackendDriver.inProject(project)(body)
  }
  private def start(): Thread = {
    val backend = kiv.Main.startBackend(); assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent])); backend
  }

  @Test(timeout = 120000)
  def workOnAUnitOfTheProject(): Unit = inProject { dir =>
    val (elem, elemq) = (Specname("elem"), Specname("elemq"))
    val backend = kiv.Main.startBackend()
    // the window of the project follows its development graph: the units added, then installed
    object view extends GraphListener[Unitname]
    answer() match { case List(WindowProjectEvent(_, graph)) => graph.addListener(view) }
    def graph(evs: List[Event]) = evs.collect { case e: UpdateGraphEvent[_] if e.gl == view => e.addNodes ++ e.renameOrUpdateNodes.values ++ e.addEdges }.flatten
    val added = graph(run(AddUnitsCommand()))
    assertTrue(Files.exists(dir.resolve("devgraph")))
    assertTrue(added.toString, added.contains(DevGraphEdge(elemq, elem, false)) &&
                               added.collect { case n: DevGraphNode => n.name }.toSet == Set("elem", "elemq", "tree", "both", "java", "jclass"))
    // working on the enrichment installs it and the specification it enriches
    val opened = run(WorkOnUnitCommand(Some(elemq)))
    assertTrue(List(elem, elemq).forall(u => graph(opened).contains(DevGraphNode(u, Unitinstalled, false))))
    assertTrue(opened.contains(OpenUnitsEvent(List(elemq))))
    assertTrue(opened.contains(SwitchUnitEvent(elemq)))
    assertEquals(List("qp"), theorems(opened))
    assertTrue(Files.exists(dir.resolve("specs/elem/proofs/Base")))
    // without a config file the unit has the default options
    assertEquals(Some(kiv.kivstate.Options.default_options.theoptions.collect { case o: kiv.kivstate.Booloption => o }),
                 run(ShowOptionsDialogCommand()).collectFirst { case SelectOptionsEvent(opts) => opts })
    // the window is shown the theorems loaded
    assertEquals(List("qf"), theorems(run(cmd(_.LoadNewTheorems()))))
    // the window is told that the proof begins and shown its goal
    val begun = run(cmd(_.BeginProof("qf")))
    assertTrue(begun.toString, begun.contains(BeginProofEvent) && begun.contains(WriteStatusEvent("Specification elemq, proof of qf")) &&
                               begun.exists(_.isInstanceOf[WriteGoalEvent]))
    // Goal -> Apply Rule ...: the rule chosen among those that apply
    TheCommandQueue.send(ApplyRuleCommand(""))
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    val rules = TheEventQueue.take() match { case ButtonlistEvent(buttons, _, _) => buttons; case ev => fail(ev.toString); Nil }
    assertTrue(rules.toString, rules.contains("simplifier") && !rules.contains("skip right"))
    TheCommandQueue.send(AnswerCommand(OKAnswer(rules.indexOf("simplifier") + 1)))
    // the simplifier, with the axiom pf of elem (used for s), runs and doesn't fail
    val step = (SystemStateEvent(Busy) :: answer().filter(_ != InputOkEvent)).take(2)
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("Specification elemq, proof of qf: simplifier")), step)
    run(SaveUnitCommand())
    // Close All Units asks whether to save the proof under way (no: Save Unit stored it), not whether to save the saved base
    val closed = closeUnits()
    assertEquals((List(ReadConfirmEvent("Save the proof?", true)), OpenUnitsEvent(Nil)), (closed.filter(_.isInstanceOf[ReadConfirmEvent]), closed.last))
    // the union both of elemq and the data specification tree, installed with tree
    val both = Specname("both")
    assertTrue(run(WorkOnUnitCommand(Some(both))).contains(SwitchUnitEvent(both)))
    exit(backend)
    DevGraphUpdate.removeGraphListenable(dir.getFileName.toString)
    // started again in the folder: the saved development graph knows the units, the saved base opens
    val again = start()
    assertTrue(run(WorkOnUnitCommand(Some(both))).contains(SwitchUnitEvent(both)))
    val reopened = run(WorkOnUnitCommand(Some(elemq)))
    assertTrue(reopened.contains(SwitchUnitEvent(elemq)))
    // the base as saved: the window, which shows the changes, sees only qf changed, now proved by the saved proof
    assertEquals((Nil, List(("qf", GUITheorem.Status.Proved)), Nil), reopened.collectFirst { case e: BeginThmbaseEvent =>
      (e.deletelemmas, e.updlemmas.map(t => (t.name, t.status)), e.addlemmas) }.get)
    // a proof with its goal open, saved, continues after the unit is opened again
    run(cmd(_.BeginProof("qf")))
    run(SaveUnitCommand())
    closeUnits()
    run(WorkOnUnitCommand(Some(elemq)))
    assertTrue(run(cmd(_.ContinueProof(Some("qf")))).exists(_.isInstanceOf[WriteGoalEvent]))
    assertEquals(step, run(cmd(_.ApplyRule("simplifier"))).take(2))
    exit(again)
  }

  @Test(timeout = 60000)
  def savedBaseOfAUsedUnit(): Unit = inProject { dir =>
    val (elem, elemq) = (Specname("elem"), Specname("elemq"))
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(elemq)))
    // elem's base, loaded for elemq, is changed and saved: elemq opened again in the session sees the saved one
    run(WorkOnUnitCommand(Some(elem)))
    assertEquals(List(SystemStateEvent(Busy)), run(cmd(_.AddForwardRules(Some(List("finj"))))))
    run(SaveUnitCommand())
    run(CloseUnitCommand(elemq))
    run(WorkOnUnitCommand(Some(elemq)))
    var devinfo: kiv.kivstate.Devinfo = null
    run(cmd { k => devinfo = k.asInstanceOf[Backend].devinfo; k })
    val finj = devinfo.devinfosysinfo.sysdatas.speclemmabases.flatMap(_.speclemmabasebases).flatMap(_.instlbbase.thelemmas)
      .find(_.lemmaname == "finj").get
    assertEquals(List("forward"), finj.simpfeatures)
    exit(backend)
  }

  @Test(timeout = 60000)
  def reloadAndUninstall(): Unit = inProject { dir =>
    val (elem, elemq) = (Specname("elem"), Specname("elemq"))
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(elemq)))
    run(cmd(_.LoadNewTheorems()))
    // elem gets an axiom: reloading it reloads elemq, which uses it and is open again; closing it
    // asks whether to save its changed base (no: qf isn't kept)
    val spec = dir.resolve("specs/elem/specification")
    Files.write(spec, new String(Files.readAllBytes(spec)).replace("axioms", "axioms\n  pe : p(e0);").getBytes)
    TheCommandQueue.send(ReloadUnitCommand(elem))
    assertTrue(Iterator.continually(TheEventQueue.take()).exists(_.isInstanceOf[ReadConfirmEvent]))
    TheCommandQueue.send(ConfirmNoCommand())
    assertTrue(answer().contains(SwitchUnitEvent(elemq)))
    assertEquals((List("finj", "pe", "pf"), List("qp")), (base(dir, "elem").map(_._1), base(dir, "elemq").map(_._1)))
    def dvg() = kiv.fileio.file.load_obj[kiv.project.Devgraph](None, dir.toString + "/devgraph")
    assertEquals(4, dvg().get_spec_dvg("elemq").specaxioms.length)
    // elem can't be uninstalled while elemq is installed; elemq can
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: Specification elem is used by the installed elemq.")), run(UninstallUnitCommand(elem)))
    assertTrue(run(UninstallUnitCommand(elemq)).contains(OpenUnitsEvent(Nil)))
    assertEquals(List(("elem", true), ("elemq", false)),
                 dvg().devunits.collect { case u: kiv.project.Devspec if u.specname.startsWith("elem") => (u.specname, u.specspec.nonEmpty) })
    exit(backend)
  }

  /** The lemmas of the unit's saved base: names and goals. */
  private def base(dir: Path, name: String) =
    kiv.lemmabase.basicfuns.load_lemmabase_no_fuss(Directory(dir.toString + "/specs/" + name + "/proofs/")).thelemmas.map(l => (l.lemmaname, l.lemmagoal))

  @Test(timeout = 60000)
  def reloadKeepsTheGeneratedAxioms(): Unit = inCopyOf("/natadd") { dir =>
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("natlist"))))
    run(WorkOnUnitCommand(Some(Specname("natadd"))))
    val installed = List("nat", "natlist", "natadd").map(base(dir, _))
    assertEquals(List("", "ax-1", "ax-2", "ax-3"), installed.head.map(_._1).sorted)
    // nat reloaded with its users; natadd's add-zero changed in the text
    val spec = dir.resolve("specs/natadd/specification")
    Files.write(spec, new String(Files.readAllBytes(spec)).replace("add(m, zero) = m", "add(zero, m) = m").getBytes)
    run(ReloadUnitCommand(Specname("nat")))
    val reloaded = List("nat", "natlist", "natadd").map(base(dir, _))
    assertEquals(installed.take(2), reloaded.take(2))
    assertEquals(installed(2).filter(_._1 != "add-zero"), reloaded(2).filter(_._1 != "add-zero"))
    assertEquals("|- add(zero, m) = m", reloaded(2).collectFirst { case ("add-zero", g) => kiv.printer.prettyprint.xpp(g.goalseq) }.get)
    exit(backend)
  }

  @Test(timeout = 60000)
  def reloadKeepsTheCurrentUnitAndClosingNamesTheNext(): Unit = inCopyOf("/natadd") { dir =>
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("natboth"))))
    run(WorkOnUnitCommand(Some(Specname("natadd"))))
    // Reload Current Unit: natadd and natboth, which uses it, are opened again; natadd stays current
    val reloaded = run(ReloadSpecificationCommand())
    assertEquals(Some(SwitchUnitEvent(Specname("natadd"))), reloaded.collect { case e: SwitchUnitEvent => e }.lastOption)
    // Close Current Unit: the status line and the window's title name the unit now current, then none (the project's window)
    def status(evs: List[Event]) = (evs.collect { case WriteStatusEvent(s) => s }.lastOption,
                                    evs.collect { case WindowUnitEvent(u, _) => u; case WindowProjectEvent(p, _) => p })
    assertEquals((Some("Specification natboth"), List("natboth")), status(run(CloseCurrentUnitCommand())))
    assertEquals((Some("No unit is open."), List(dir.getFileName.toString)), status(run(CloseCurrentUnitCommand())))
    exit(backend)
  }

  @Test(timeout = 60000)
  def exitSavesAChangedBase(): Unit = inProject { dir =>
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("elemq"))))
    run(cmd(_.LoadNewTheorems()))
    // File -> Exit asks whether to save the changed base (yes), saves it and ends
    TheCommandQueue.send(ExitKIVCommand())
    assertTrue(Iterator.continually(TheEventQueue.take()).exists(_.isInstanceOf[ReadConfirmEvent]))
    TheCommandQueue.send(ConfirmYesCommand())
    assertTrue(Iterator.continually(TheEventQueue.take()).contains(OpenUnitsEvent(Nil)))
    backend.join(10000)
    assertFalse(backend.isAlive)
    assertEquals(List("qf", "qp"), kiv.lemmabase.basicfuns.load_lemmabase_no_fuss(Directory(dir.toString + "/specs/elemq/proofs/"))
                                     .thelemmas.map(_.lemmaname).sorted)
  }

  @Test(timeout = 60000)
  def exitAsksToSaveTheProof(): Unit = inProject { dir =>
    val backend = start()
    run(AddUnitsCommand())
    run(WorkOnUnitCommand(Some(Specname("elemq"))))
    run(cmd(_.LoadNewTheorems()))
    run(cmd(_.BeginProof("qf")))
    run(cmd(_.ApplyRule("simplifier")))
    // File -> Exit with a proof under way asks first whether to save it, as Close Proof does (yes: it is stored, the base saved), then ends
    TheCommandQueue.send(ExitKIVCommand())
    val asked = List(TheEventQueue.take(), TheEventQueue.take())
    TheCommandQueue.send(ConfirmYesCommand())
    assertEquals(List(SystemStateEvent(Busy), ReadConfirmEvent("Save the proof?", true)), asked)
    assertTrue(Iterator.continually(TheEventQueue.take()).contains(OpenUnitsEvent(Nil)))
    backend.join(10000)
    assertFalse(backend.isAlive)
    assertTrue(kiv.lemmabase.basicfuns.load_lemmabase_no_fuss(Directory(dir.toString + "/specs/elemq/proofs/")).thelemmas
                 .find(_.lemmaname == "qf").get.provedp)
  }

  @Test(timeout = 60000)
  def unitsThatDoNotOpen(): Unit = inProject { dir =>
    Files.createDirectories(dir.resolve("specs/bad"))
    Files.write(dir.resolve("specs/bad/specification"), "specification\n  sorts s;\n  constants c s;\nend specification\n".getBytes)
    Files.createDirectories(dir.resolve("specs/dup"))
    Files.write(dir.resolve("specs/dup/specification"), "enrich elem with\n  functions g : elem -> elem;\n    g : elem -> elem;\nend enrich\n".getBytes)
    val backend = kiv.Main.startBackend()
    val window = answer() match { case List(WindowProjectEvent(_, graph)) => graph }
    run(AddUnitsCommand())
    /** Work on the unit, refused: its events, the error answered. */
    def refused(unit: String): List[Event] = {
      TheCommandQueue.send(WorkOnUnitCommand(Some(Specname(unit))))
      def events(): List[Event] = TheEventQueue.take() match {
        case SystemStateEvent(Idle) => Nil
        case ev @ WriteErrorEvent(_) => TheCommandQueue.send(ErrorOkCommand()); ev :: events()
        case ev => ev :: events()
      }
      events()
    }
    // a syntax error: the message reaches the window, no unit opens
    refused("bad") match {
      case List(SystemStateEvent(Busy), WriteStatusEvent("Specification bad not installed."), WriteErrorEvent(msg)) => assertTrue(msg, msg.contains("line 3"))
      case evs => fail(evs.toString)
    }
    assertEquals(List(SystemStateEvent(Busy), OpenUnitsEvent(Nil)), run(TransmitOpenUnitsCommand()))
    // refused after elem, which it enriches, was installed: elem is installed in none of the window's graph, devgraph and the program
    val dup = refused("dup")
    assertTrue(dup.toString, dup.exists { case WriteErrorEvent(msg) => msg.contains("more than once in the signature: g"); case _ => false })
    // the status line no longer says "Specification elem installed."
    assertEquals(Some(WriteStatusEvent("Specification dup not installed.")), dup.collect { case e: WriteStatusEvent => e }.lastOption)
    object view extends GraphListener[Unitname]
    window.addListener(view)
    val shown = TheEventQueue.take() match { case e: UpdateGraphEvent[_] => e.addNodes.collectFirst { case DevGraphNode(Specname("elem"), st, _) => st } }
    var devinfo: kiv.kivstate.Devinfo = null
    run(cmd { k => devinfo = k.asInstanceOf[Backend].devinfo; k })
    val saved = kiv.fileio.file.load_obj[kiv.project.Devgraph](None, dir.toString + "/devgraph")
    assertEquals(List(Some(Unitcreated), Unitcreated, Unitcreated),
                 List(shown, saved.devget_spec("elem").unitstatus, devinfo.devinfodvg.devget_spec("elem").unitstatus))
    assertTrue(run(WorkOnUnitCommand(Some(Specname("elemq")))).contains(SwitchUnitEvent(Specname("elemq"))))
    // a unit the project doesn't hold
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: There is no specification nosuch in the development graph.")), run(WorkOnUnitCommand(Some(Specname("nosuch")))))
    exit(backend)
  }
}
