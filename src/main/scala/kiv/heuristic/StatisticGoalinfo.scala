package kiv.heuristic

import kiv.proof.Goalinfo
import kiv.util.basicfuns.orl

/** The statistics of a goal: which heuristic used what (e.g. which pattern), kept in its goal info "statistic". */
trait StatisticGoalinfo {
  this: Goalinfo =>

  def add_to_statistic_lheuinfo(heuname : String, info : Statisticinfo) : Goalinfo =
    set_goal_heuristic_info("statistic",
      Lstatistic((heuname, info) :: orl(get_goal_heuristic_info("statistic").thestatisticinfo, Nil)))
}
