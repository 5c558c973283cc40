package kiv.proofreuse

import kiv.latex.latexsym
import kiv.printer.prettyprint.lformat
import kiv.util.KivType

/** A step of a replayed proof: the node of the new proof, the rule replayed there and what happened. */
case class Replayinfo(replaynode : Int, replayrule : String, replaymess : String) extends KivType {
  def latex_replay_info[A](sysinfo : A) : String =
    lformat("\\item[~A:] ~A: ~A", replaynode, latexsym.latex(replayrule), replaymess)
}
