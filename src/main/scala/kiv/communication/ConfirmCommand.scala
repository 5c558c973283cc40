package kiv.communication

/** The answer to a yes/no question. */
trait ConfirmCommand extends Command with WaitableCommand

case class ConfirmYesCommand() extends ConfirmCommand

case class ConfirmNoCommand() extends ConfirmCommand

case class ConfirmCancelCommand() extends ConfirmCommand
