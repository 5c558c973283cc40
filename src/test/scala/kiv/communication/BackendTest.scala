package kiv.communication

import org.junit.Test
import org.junit.Assert._

import kiv.communication.SystemState.{Busy, Idle}

class BackendTest {
  /** The events the backend sends until it waits for the next command (Idle). */
  private def answer(): List[Event] = {
    val ev = TheEventQueue.take()
    if (ev == SystemStateEvent(Idle)) Nil else ev :: answer()
  }

  @Test(timeout = 60000)
  def backendAnswersCommandsOfTheQueue(): Unit = {
    val backend = kiv.Main.startBackend()
    assertEquals(Nil, answer().filterNot(_.isInstanceOf[WindowProjectEvent]))
    TheCommandQueue.send(TransmitOpenUnitsCommand())
    assertEquals(List(SystemStateEvent(Busy), OpenUnitsEvent(Nil)), answer())
    // no unit is open: the command fails and leaves the state as it was
    TheCommandQueue.send(ShowTheorembaseCommand())
    assertEquals(List(SystemStateEvent(Busy), WriteStatusEvent("The command failed: No unit is open.")), answer())
    // a command without logic is refused; the backend waits until the error is acknowledged
    TheCommandQueue.send(LoadJavaStaticChecksCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    assertEquals(WriteErrorEvent("The command LoadJavaStaticChecks is not available."), TheEventQueue.take())
    TheCommandQueue.send(ErrorOkCommand())
    assertEquals(Nil, answer())
    TheCommandQueue.send(ExitKIVCommand())
    assertEquals(SystemStateEvent(Busy), TheEventQueue.take())
    backend.join(10000)
    assertFalse(backend.isAlive)
  }
}
