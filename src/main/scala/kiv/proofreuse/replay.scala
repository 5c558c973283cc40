package kiv.proofreuse

import kiv.heuristic.{Lreplayheuinfo, heuristicswitch}
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq, Treepath}
import kiv.rule.Notestres
import kiv.util.basicfuns.{fail, orl}

/**
 * Replay of an old proof: the goal info "Replay" (Lreplayheuinfo) of a goal holds the old proof
 * tree of the goal. The heuristic applies the rule of the old tree's first step with its argument,
 * when the rule's test allows it, and gives the new goals the old subtrees of the premises in turn.
 */
object replay {
  def h_replay_proof(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val info = orl(goalinfo.get_goal_heuristic_info("Replay"), fail())
    val oldtree = info.lreplaytree
    if (oldtree.seqp || !oldtree.comment.cosicommentp) fail()
    val hist = oldtree.comment.comhist
    val oldgoalnos = devinfo.devinfoseqinfo.map(_.goalno)
    val devinfo1 = heuristicswitch.heu_switch_test_silentp(Nil, false, true, hist.histrulename, hist.histrulearg, Notestres,
                                                           "Replay", _ => (), true, seq, goalinfo, devinfo)
    val newgoals = devinfo1.devinfoseqinfo.filterNot(g => oldgoalnos.contains(g.goalno)).sortBy(_.goalno)
    val oldpath = info.lreplaytreepath.thetreepath
    newgoals.zip(oldtree.subtr.zipWithIndex).foldLeft(devinfo1) { case (dev, (ginfo, (sub, i))) =>
      dev.adjust_goalinfo(ginfo.set_goal_heuristic_info("Replay",
        Lreplayheuinfo(sub, Treepath(oldpath :+ (i + 1)), info.lreplaygoalinfos, info.lreplaybool1)))
    }
  }
}
