package kiv.communication

import java.nio.file.{Files, Path, Paths}

import org.junit.Assert._

import kiv.communication.SystemState.{Busy, Idle}

/** Drives the backend as kiv.Main starts it through its two queues, in copies of the test projects. */
object BackendDriver {
  /** The events the backend sends until it waits for the next command (Idle). */
  def answer(): List[Event] = {
    val ev = TheEventQueue.take()
    if (ev == SystemStateEvent(Idle)) Nil else ev :: answer()
  }
  def run(c: Command): List[Event] = { TheCommandQueue.send(c); answer() }
  def cmd(f: KIVInterface => KIVInterface): Command = new Command with CosiCommand { def apply(kiv: KIVInterface) = f(kiv) }
  /** Units -> Close All Units, each question answered no (a proof under way is dropped, changed bases are not saved); its events. */
  def closeUnits(): List[Event] = {
    TheCommandQueue.send(CloseUnitsCommand())
    def closed(): List[Event] = TheEventQueue.take() match {
      case SystemStateEvent(Idle) => Nil
      case ev @ ReadConfirmEvent(_, _) => TheCommandQueue.send(ConfirmNoCommand()); ev :: closed()
      case ev @ WriteErrorEvent(_) => TheCommandQueue.send(ErrorOkCommand()); ev :: closed()
      case ev => ev :: closed()
    }
    closed()
  }
  /** Ends the backend; the changed bases of the open units are not saved (Close All Units first, answered no). */
  def exit(backend: Thread): Unit = {
    closeUnits()
    TheCommandQueue.send(ExitKIVCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    backend.join(10000)
    assertFalse(backend.isAlive)
  }

  /**
   * Runs the body in a new folder holding copies of the test resource folders (a file of an earlier
   * one is kept), the working directory of the backends it starts.
   */
  def inProject[A](resources: String*)(body: Path => A): A = {
    val dir = Files.createTempDirectory("project")
    for (res <- resources) {
      val src = Paths.get(getClass.getResource(res).toURI)
      Files.walk(src).forEach(p => if (p != src && !Files.exists(dir.resolve(src.relativize(p).toString)))
                                     Files.copy(p, dir.resolve(src.relativize(p).toString)))
    }
    val pwd = System.getProperty("user.dir")
    System.setProperty("user.dir", dir.toString)
    try body(dir) finally System.setProperty("user.dir", pwd)
  }
}
