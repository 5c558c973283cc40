/*
 * A Cosi and subproof command whose apply returns the KIVInterface from TransmitOpenUnits.
 */
package kiv.communication

case class TransmitOpenUnitsCommand() extends Command with CosiCommand with SubproofCommand {
  def apply(kiv:KIVInterface):KIVInterface = kiv.TransmitOpenUnits()
} /* TransmitOpenUnitsCommand */
