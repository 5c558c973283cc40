/*
 * Groups list-selection replies as both Command and WaitableCommand, adding no members of its own.
 */
package kiv.communication

trait ListSelectionCommand extends Command with WaitableCommand
