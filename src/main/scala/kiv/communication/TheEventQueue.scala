package kiv.communication

import java.util.concurrent.LinkedBlockingQueue

/** The events from the backend to the GUI, in the order they are sent. */
object TheEventQueue {
  private val queue = new LinkedBlockingQueue[Event]

  def offer(event: Event): Unit = queue.put(event)

  /** The next event; blocks until there is one. */
  def take(): Event = queue.take()
}
