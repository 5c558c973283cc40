/*
 * A command whose apply returns the KIVInterface that LoadJavaStaticChecks produces.
 */
package kiv.communication

case class LoadJavaStaticChecksCommand() extends Command with CosiCommand {
  def apply(kiv:KIVInterface):KIVInterface = kiv.LoadJavaStaticChecks()
} /* LoadJavaStaticChecksCommand */
