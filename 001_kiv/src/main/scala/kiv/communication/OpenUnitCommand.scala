/*
 * Applying this command asks the given KIVInterface to open the unit called name and returns the
 * interface it yields.
 */
package kiv.communication

case class OpenUnitCommand(name: String) extends Command with CosiCommand with SubproofCommand {
  def apply(kiv: KIVInterface): KIVInterface = kiv.OpenUnit(name)
}
