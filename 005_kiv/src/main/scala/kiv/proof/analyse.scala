/*
 * Groups two fixed integer limits as constants of a singleton object.
 */
package kiv.proof

object analyse {

  val max_big_fmas = 1

  val max_main_calls = 2

}
