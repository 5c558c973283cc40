/*
 * Treats every actual parameter list as deterministic without inspecting its contents.
 */
package kiv.prog

trait DetermApl {
  self: Apl =>

  def determp = true

}
