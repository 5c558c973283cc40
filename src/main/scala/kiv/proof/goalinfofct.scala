package kiv.proof

object goalinfofct {
  /** The names under which steps of the user and of the system stand in a goal's history. */
  val interactive_heu = "interactive"
  val system_heu = "system"

  /** A proof is finished when no open goal is left. */
  def proof_finishedp(goalinfos : List[Goalinfo]) : Boolean = goalinfos.isEmpty
}
