package kiv.communication

/** A command from the GUI (a menu, a dialog) or from a heuristic to the backend. */
trait Command

/** A command that answers a dialog: the backend waits for it (TheCommandQueue.wait). */
trait WaitableCommand extends Command

/** A command that may be given at the top level, before a project is open. */
trait ToplevelCommand extends Command
