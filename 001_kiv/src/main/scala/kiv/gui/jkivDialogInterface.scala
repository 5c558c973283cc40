package kiv.gui

import kiv.communication._

import scala.reflect._

trait jkivDialogInterface {

  /**
   * Send an event via the event queue
   * @param ev event to be send
   */
  def jkiv_send_scala(ev : Event) : Unit

  /**
   * The Null lower bound restricts T to nullable reference types.
   */
  def jkiv_wait_for_command[T >: Null <: WaitableCommand]()(implicit t: ClassTag[T]) : T

  def jkiv_read_command() : Command

}
