/*
 * Pattern for a full lemma rule argument, holding three strings, a sequent, a pattern substitution
 * list, five boolean flags and integer paths, each overriding a PatRulearg member.
 */
package kiv.mvmatch

import kiv.util._
import kiv.proof.Seq

case class PatFullLemmaarg(override val patxlemmaargspec : String, override val patxlemmaarginst :String, override val patxlemmaargname : String, override val patxlemmaargseq : Seq, 
		       override val patxlemmaargsulist : PatSubstlist, override val patxlemmaargprecondsp : Boolean, override val patxlemmaargrewritep : Boolean, 
		       override val patxlemmaargcurrentp : Boolean, override val patxlemmaargrotatep : Boolean, override val patxlemmaargallp : Boolean, override val patxlemmaargpaths : List[List[Int]]) extends KivType with PatRulearg
{
  /**
   * Always true, so code holding a PatRulearg can tell this case apart.
   */
  override def patfulllemmaargp = true;
}
