package kiv.heuristic

import kiv.basic.Stoperror
import kiv.expr.Expr
import kiv.instantiation.Substlist
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq, Tree}
import kiv.rule.{Intsarg, Vdinductionarg}
import kiv.util.basicfuns.fail

import scala.collection.mutable.HashMap

/**
 * The heuristics that close a goal with a VD induction hypothesis of another node of the current
 * proof tree: "apply VD induction" uses the nodes above the goal, "proof lemma" the nodes in other
 * branches. A node is used only when matching finds a substitution that closes the goal.
 */
object vdinduction {
  def init_h_apply_vdinduction(devinfo : Devinfo) : Devinfo = {
    val sysinfo = devinfo.devinfosysinfo
    devinfo.set_devinfosysinfo(sysinfo.set_heuristic_info("apply VD induction",
      Vdindheuinfo(new HashMap[(Expr, Expr), List[(Any, List[Any])]]())))
  }

  /** The paths of the inner nodes of the tree below the path, in preorder. */
  def node_paths(tree : Tree, path : List[Int]) : List[List[Int]] =
    if (tree.seqp) Nil
    else path :: tree.subtr.zipWithIndex.flatMap { case (sub, i) => node_paths(sub, path :+ (i + 1)) }

  def apply_vd_at(heuname : String, paths : List[List[Int]], seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    if (!goalinfo.indhypp) fail()
    else heufct.first_applicable(paths)(path => {
      if (kiv.rule.vdinduction.apply_vdinduction_test_arg(seq, goalinfo, devinfo, Intsarg(path)).notestresp) fail()
      val hypo = seq.get_vdindhypfma(goalinfo, devinfo, path, true)
      val allvars = if (hypo.allp) hypo.vl.varlist1 else Nil
      val (substs, closingp) : (List[Substlist], Boolean) =
        kiv.rule.vdinduction.match_apply_vdinduction_subst_both(seq, goalinfo, devinfo.devinfosysinfo,
              seq.get_indhyppos(goalinfo), allvars, devinfo.devinfobase, hypo, path)
      if (!closingp || substs.isEmpty) fail()
      heufct.apply_rule_silent("apply VD induction", Vdinductionarg(substs.head, path), heuname, seq, goalinfo, devinfo)
    })

  def h_apply_vdinduction(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val gpath = goalinfo.goaltreepath.thetreepath
    apply_vd_at("apply VD induction", (0 until gpath.length).toList.reverse.map(gpath.take(_)), seq, goalinfo, devinfo)
  }

  def h_apply_proof_lemma(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo = {
    val gpath = goalinfo.goaltreepath.thetreepath
    apply_vd_at("proof lemma", node_paths(devinfo.devinfoctree, Nil).filterNot(p => gpath.startsWith(p)),
                seq, goalinfo, devinfo)
  }
}
