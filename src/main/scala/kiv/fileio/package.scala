package kiv

package object fileio {
  /** The rebuild function of a convertLoad: the loaded fields to the object. */
  type FunType = Array[AnyRef] => Any
}
