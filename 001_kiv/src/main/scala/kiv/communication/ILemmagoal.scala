/*
 * Declares an empty trait with no members, usable as a marker type.
 */
package kiv.communication

trait ILemmagoal
