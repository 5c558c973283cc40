package kiv.mvmatch

import kiv.util._
import kiv.proof.Seq

/******************Patterns to Match Rule Arguments*************************/

case class PatSeqSubstarg(override val pattheseq : Seq, override val patsubstlist : PatSubstlist) extends KivType with PatRulearg
