package kiv.smt

import kiv.expr.Expr
import kiv.proof.Seq

/**
 * An implicitly universally quantified sequent.
 * @param sequent The original sequent
 * @param pattern A list of expression patterns to try for instantiation
 * @param nopattern A list of expression patterns that we want to avoid for instantiation
 * @param name The name of this lemma
 * @param otherDependencies Lemmas used to produce this lemma
 */
case class Lemma(sequent: Seq,
                 pattern: List[Expr],
                 nopattern: List[Expr],
                 name: Option[LemmaName],
                 otherDependencies: List[KIVLemmaName] = List()) {
  /**
   * Takes dependencies but no patterns to avoid, so nopattern is empty.
   */
  def this(sequent: Seq, pattern: List[Expr], name: LemmaName, deps: List[KIVLemmaName]) =
    this(sequent, pattern, List(), Some(name), deps)

  /**
   * These shorter forms leave otherDependencies at its empty default and always give the lemma a
   * name.
   */
  def this(sequent: Seq, pattern: List[Expr], nopattern: List[Expr], name: LemmaName) =
    this(sequent, pattern, nopattern, Some(name))
  def this(sequent: Seq, pattern: List[Expr], name: LemmaName) = this(sequent, pattern, List(), Some(name))
  def this(sequent: Seq, name: LemmaName) = this(sequent, List(), List(), Some(name))
  /**
   * An unnamed lemma with no patterns, no patterns to avoid and no dependencies.
   */
  def this(sequent: Seq) = this(sequent, List(), List(), None)
}
