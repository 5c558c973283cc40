package kiv

package object simplifier {
  /** A rule recorded as used by the simplifier. */
  type Userule = Csimprule
}
