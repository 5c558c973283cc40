/*
 * A field-less command value typed as both Command and ListSelectionCommand, with no body of its
 * own.
 */
package kiv.communication

case class ListSelectionCancelCommand() extends Command with ListSelectionCommand {
} /* ListSelectionCancelCommand */
