package kiv

import kiv.mvmatch.{PatAp, PatExpr}
import kiv.proof.Goalinfo
import kiv.signature.globalsig
import kiv.util.misc

package object heuristic {
  /** The pair type of the Scala versions before 2.13, which the heuristic infos still name. */
  type Pair[+A, +B] = (A, B)

  /** The least number, at least from, of a goal worth working on (main or side goal, considered); 0 if there is none. */
  def select_goal(from : Int, seqinfo : List[Goalinfo]) : Int =
    seqinfo.filter(g => misc.is_good_goal(g) && g.goalno >= from).map(_.goalno).sorted.headOption.getOrElse(0)

  /** The least number, at least from, of a goal worth working on, else the least of all; 0 if there is none. */
  def select_goal_or_first(from : Int, seqinfo : List[Goalinfo]) : Int =
    select_goal(from, seqinfo) match { case 0 => select_goal(0, seqinfo); case n => n }

  /** The parts of a pattern of a formula (a PatAp of a connective), as the cut rules take them apart. */
  implicit class CutPatExpr(val pat : PatExpr) {
    def patapp : Boolean = pat.isInstanceOf[PatAp]
    def patfma : PatExpr = pat.pattermlist(0)
    def patfma1 : PatExpr = pat.pattermlist(0)
    def patfma2 : PatExpr = pat.pattermlist(1)

    private def patop : PatExpr = if (patapp) pat.patfct else null

    def split_patconjunction : List[PatExpr] =
      if (patop == globalsig.bool_and) patfma1.split_patconjunction ::: patfma2.split_patconjunction else List(pat)

    def split_patdisjunction : List[PatExpr] =
      if (patop == globalsig.bool_or) patfma1.split_patdisjunction ::: patfma2.split_patdisjunction else List(pat)
  }
}
