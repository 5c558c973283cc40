package kiv.proof

object goalinfofct {
  /** The names under which steps of the user and of the system stand in a goal's history. */
  val interactive_heu = "interactive"
  val system_heu = "system"

  /** The history of a step without one (a normalization). */
  def normalize_history : History = History(0, system_heu, "normalize", kiv.rule.Emptyarg, Nil, 1)

  /** A proof is finished when no open goal is left: the goals left are those of the lemmas it used. */
  def proof_finishedp(goalinfos : List[Goalinfo]) : Boolean =
    goalinfos.forall(g => g.goaltype == Lemmagoaltype || g.goaltype == Speclemmagoaltype)
}
