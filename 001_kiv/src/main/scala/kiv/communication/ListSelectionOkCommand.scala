/*
 * Carries the selected number num as a list-selection command, with no behaviour of its own.
 */
package kiv.communication

case class ListSelectionOkCommand(num: Int) extends Command with ListSelectionCommand
