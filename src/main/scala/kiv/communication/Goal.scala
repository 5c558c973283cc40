package kiv.communication

import kiv.proof.Seq
import kiv.rule.Fmapos

/** The goal shown in the GUI, with the positions of the formulas to mark. */
case class Goal(seq: Seq, fmaposses: List[Fmapos])
