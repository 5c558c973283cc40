/*
 * Renaming test on two lemma goals; false unless both are sequent goals.
 */
package kiv.expr

import kiv.lemmabase.Lemmagoal

trait FormulaFctLemmagoal {self: Lemmagoal =>

  def rename_lemmagoal_test(go2: Lemmagoal): Boolean =
    if(self.seqgoalp && go2.seqgoalp)
      self.goalseq.rename_seq_test(go2.goalseq)
    else false

}
