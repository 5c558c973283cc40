/*
 * Empty trait that is mixed into Vdl through its self-type.
 */
package kiv.prog

trait PrecalltocallVdl {
  this: Vdl =>
}
