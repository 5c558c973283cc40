package kiv.communication

/** Whether the backend waits for the user (Idle) or works (Busy). */
sealed abstract class SystemState

object SystemState {
  case object Idle extends SystemState
  case object Busy extends SystemState
}
