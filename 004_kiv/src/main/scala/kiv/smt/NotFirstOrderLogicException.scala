/*
 * Declares an exception type carrying an optional message string.
 */
package kiv.smt

case class NotFirstOrderLogicException(msg : String = "") extends Exception(msg)
