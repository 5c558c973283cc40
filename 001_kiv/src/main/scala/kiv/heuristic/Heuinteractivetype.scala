/*
 * Singleton Heutype value; as a case object it compares by identity.
 */
package kiv.heuristic

case object Heuinteractivetype extends Heutype
