package kiv.smt

import kiv.smt.Solver.UnsatCorePart

/**
 * The name of a lemma used by an SMT solver.
 */
sealed abstract class LemmaName extends UnsatCorePart

/**
 * A name internal to the prover.
 *
 * It contains two parts, that are joined by a '-' when the name is represented as a string: A part
 * identifying the KIV part or export that is being verified, and a name for the sequent itself.
 *
 * @param partName the thing being verified
 * @param subpartName the name of the sequent
 */
case class InternalLemmaName(partName: String, subpartName: String) extends LemmaName {
  /**
   * The joined form cannot always be split back: ("a-b", "c") and ("a", "b-c") both print as
   * "a-b-c".
   */
  override def toString(): String = partName + "-" + subpartName
}

/**
 * A lemma of a lemma base: the specification (instance) it belongs to and its name there.
 */
case class KIVLemmaName(specName: String, lemmaName: String) extends LemmaName {
  override def toString(): String = specName + "-" + lemmaName
}
