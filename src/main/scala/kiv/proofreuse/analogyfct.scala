package kiv.proofreuse

object analogyfct {
  /** The analogy of a loaded heuristic info: analogies are not saved, so none is known. */
  val analogy_dummy : Analogy = new Analogy
}
