/*
 * Declares an empty marker trait with no members or behavior.
 */
package kiv.communication

trait IExtralemmabase
