/*
 * Declares a member-free trait that adds no methods to implementers.
 */
package kiv.communication

trait ITheorem
