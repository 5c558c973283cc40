package kiv.lemmabase

import kiv.proof.Goalinfo

trait SaveLemmasGoalinfo { this: Goalinfo =>
  /** The info as it is saved with a proof: without the heuristics' infos, which are made anew. */
  def comment_info : Goalinfo = if (heuinfos.isEmpty) this else copy(heuinfos = Nil)
}
