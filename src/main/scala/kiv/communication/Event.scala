package kiv.communication

/** A message from the backend to the GUI: apply performs it on the GUI. */
trait Event {
  def apply(GUI: GUIinterface): Unit
}
