package kiv.util

import kiv.proof.{Goalinfo, Lemmagoaltype, Maingoaltype, Sidegoaltype}

/** Helpers around proofs and heuristics. */
object misc {

  /** The heuristics (name, init and apply functions) without the one named name. */
  def remove_heuristic[A, B](name : String, heuristics : List[(String, A, B)]) : List[(String, A, B)] =
    heuristics.filterNot(_._1 == name)

  /** The names of the lemmas that the premises (goals) of a proof tree stand for. */
  def get_tree_lemma_names(infos : List[Goalinfo]) : List[String] =
    infos.filter(info => info.goaltype == Lemmagoaltype && info.goaltypeinfo.lemmagoaltypeinfop)
         .map(_.goaltypeinfo.thelemmagtinfo).distinct

  /** A main or side goal that the heuristics may work on. */
  def is_good_goal(info : Goalinfo) : Boolean =
    (info.goaltype == Maingoaltype || info.goaltype == Sidegoaltype) && !info.donotconsiderp
}
