package kiv.gui

import kiv.communication._

import scala.reflect.ClassTag

/**
 * The dialog of batch mode (dialogFactory.enableNoDialog): there is no GUI, so events go nowhere
 * and no command ever comes; every wait gives null.
 */
object noDialog extends jkivDialogInterface {
  def jkiv_send_scala(ev : Event) : Unit = ()

  def jkiv_wait_for_command[T >: Null <: WaitableCommand]()(implicit t : ClassTag[T]) : T = null

  def jkiv_read_command() : Command = null
}
