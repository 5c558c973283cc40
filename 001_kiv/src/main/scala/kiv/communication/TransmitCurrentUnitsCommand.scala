/*
 * A Cosi and subproof command whose apply returns the KIVInterface from TransmitCurrentUnits.
 */
package kiv.communication

case class TransmitCurrentUnitsCommand() extends Command with CosiCommand with SubproofCommand {
  def apply(kiv:KIVInterface):KIVInterface = kiv.TransmitCurrentUnits()
} /* TransmitCurrentUnitsCommand */
