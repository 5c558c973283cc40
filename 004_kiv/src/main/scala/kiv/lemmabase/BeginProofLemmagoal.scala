/*
 * Rebuilds sequent lemma goals from the sequent's remnumexpr; other goals return themselves.
 */
package kiv.lemmabase

trait BeginProofLemmagoal { self: Lemmagoal =>
   def remnumexpr : Lemmagoal =
     if (seqgoalp) Seqgoal (goalseq.remnumexpr)
     else this 
}
