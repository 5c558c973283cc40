/*
 * A command whose apply passes the given KIVInterface's LoadChangedTheorems result straight back.
 */
package kiv.communication

case class LoadChangedTheoremsCommand() extends Command with CosiCommand {
  def apply(kiv:KIVInterface):KIVInterface = kiv.LoadChangedTheorems()
} /* LoadChangedTheoremsCommand */
