/*
 * Applying this command passes the theorem name to the interface's UnlockTheorem and returns the
 * resulting interface.
 */
package kiv.communication

case class UnlockTheoremCommand(name: String) extends Command with CosiCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.UnlockTheorem(name)
}
