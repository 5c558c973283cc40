package kiv.communication

import java.nio.file.{Files, Path, Paths}

import org.junit.Test
import org.junit.Assert._

import kiv.communication.SystemState.{Busy, Idle}
import kiv.fileio.Directory
import kiv.project.Specname

/** The units of a project folder (a copy of src/test/resources/project) through the backend as kiv.Main starts it. */
class BackendUnitTest {
  /** The events the backend sends until it waits for the next command (Idle). */
  private def answer(): List[Event] = {
    val ev = TheEventQueue.take()
    if (ev == SystemStateEvent(Idle)) Nil else ev :: answer()
  }
  private def run(c: Command): List[Event] = { TheCommandQueue.send(c); answer() }
  private def cmd(f: KIVInterface => KIVInterface): Command = new Command with CosiCommand { def apply(kiv: KIVInterface) = f(kiv) }
  private def theorems(evs: List[Event]): List[String] = evs.collectFirst { case e: BeginThmbaseEvent => e.addlemmas.map(_.name) }.get

  /** Runs the body in a copy of the test project, the working directory of the backends it starts. */
  private def inProject(body: Path => Unit): Unit = {
    val dir = Files.createTempDirectory("project")
    val src = Paths.get(getClass.getResource("/project").toURI)
    Files.walk(src).forEach(p => if (p != src) Files.copy(p, dir.resolve(src.relativize(p).toString)))
    val pwd = System.getProperty("user.dir")
    System.setProperty("user.dir", dir.toString)
    try body(dir) finally System.setProperty("user.dir", pwd)
  }
  private def start(): Thread = { val backend = kiv.Main.startBackend(); assertEquals(Nil, answer()); backend }
  private def exit(backend: Thread): Unit = {
    TheCommandQueue.send(ExitKIVCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    backend.join(10000)
    assertFalse(backend.isAlive)
  }

  @Test(timeout = 120000)
  def workOnAUnitOfTheProject(): Unit = inProject { dir =>
    val elemq = Specname("elemq")
    val backend = start()
    run(AddUnitsCommand())
    assertTrue(Files.exists(dir.resolve("devgraph")))
    // working on the enrichment installs it and the specification it enriches
    val opened = run(WorkOnUnitCommand(Some(elemq)))
    assertTrue(opened.contains(OpenUnitsEvent(List(elemq))))
    assertTrue(opened.contains(SwitchUnitEvent(elemq)))
    assertEquals(List("qp"), theorems(opened))
    assertTrue(Files.exists(dir.resolve("specs/elem/proofs/Base")))
    run(cmd(_.LoadNewTheorems()))
    assertEquals(List("qf"), theorems(run(ShowTheorembaseCommand())))
    run(cmd(_.BeginProof("qf")))
    val step = run(cmd(_.ApplyRule("simplifier")))
    // the simplifier, with the axiom pf of elem (used for s), runs and doesn't fail
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("Specification elemq, proof of qf: simplifier")), step)
    run(FileSaveCommand())
    assertEquals(List(SystemStateEvent(Busy), OpenUnitsEvent(Nil)), run(CloseUnitsCommand()))
    exit(backend)
    // started again in the folder: the saved development graph knows the units, the saved base opens
    val again = start()
    val reopened = run(WorkOnUnitCommand(Some(elemq)))
    assertTrue(reopened.contains(SwitchUnitEvent(elemq)))
    run(cmd(_.BeginProof("qf")))
    assertEquals(step, run(cmd(_.ApplyRule("simplifier"))))
    val base = kiv.lemmabase.basicfuns.load_lemmabase_no_fuss(Directory(dir.toString + "/specs/elemq/proofs/"))
    assertEquals(List("qf", "qp"), base.thelemmas.map(_.lemmaname))
    exit(again)
  }

  @Test(timeout = 60000)
  def unitsThatDoNotOpen(): Unit = inProject { dir =>
    Files.createDirectories(dir.resolve("specs/bad"))
    Files.write(dir.resolve("specs/bad/specification"), "specification\n  sorts s;\n  constants c s;\nend specification\n".getBytes)
    val backend = start()
    run(AddUnitsCommand())
    // a syntax error: the message reaches the window, no unit opens
    TheCommandQueue.send(WorkOnUnitCommand(Some(Specname("bad"))))
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    TheEventQueue.take() match {
      case WriteErrorEvent(msg) => assertTrue(msg, msg.contains("line 3"))
      case ev => fail(ev.toString)
    }
    TheCommandQueue.send(ErrorOkCommand())
    assertEquals(Nil, answer())
    assertEquals(List(SystemStateEvent(Busy), OpenUnitsEvent(Nil)), run(TransmitOpenUnitsCommand()))
    // a unit the project doesn't hold
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed.")), run(WorkOnUnitCommand(Some(Specname("nosuch")))))
    exit(backend)
  }
}
