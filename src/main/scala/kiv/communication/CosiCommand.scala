package kiv.communication

/** A command the backend executes on its state: apply gives the state after the command. */
trait CosiCommand extends Command {
  def apply(kiv: KIVInterface): KIVInterface
}

/** A command that may be given inside a subproof (and queued by heuristics for one). */
trait SubproofCommand extends CosiCommand
