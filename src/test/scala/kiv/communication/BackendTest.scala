package kiv.communication

import org.junit.Test
import org.junit.Assert._

import kiv.communication.BackendDriver._
import kiv.communication.SystemState.Busy

class BackendTest {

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
    exit(backend)
  }
}
