package kiv.communication

import java.util.concurrent.LinkedBlockingQueue

import scala.reflect.ClassTag

/**
 * The commands from the GUI to the backend. The backend thread reads them (recv, wait); the GUI
 * sends them and stops the backend's work by interrupting that thread.
 */
object TheCommandQueue {
  private val queue = new LinkedBlockingQueue[Command]
  @volatile private var reader: Thread = null

  def send(command: Command): scala.Unit = queue.put(command)

  /** The next command; blocks until there is one. */
  def recv(): Command = {
    reader = Thread.currentThread
    queue.take()
  }

  /** The next command of type T, the answer to an open dialog. Other commands given meanwhile are dropped. */
  def wait[T <: WaitableCommand](implicit t: ClassTag[T]): T = {
    reader = Thread.currentThread
    var command = queue.take()
    while (!t.runtimeClass.isInstance(command))
      command = queue.take()
    command.asInstanceOf[T]
  }

  /** Stops what the backend thread is doing (it checks Thread.interrupted). */
  def interruptBackend(): scala.Unit = {
    val thread = reader
    if (thread != null) thread.interrupt()
  }
}
