/*
 * Singleton Heutype value; as a case object it compares by identity.
 */
package kiv.heuristic

case object Heuautomatictype extends Heutype
