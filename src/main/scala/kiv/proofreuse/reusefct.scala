package kiv.proofreuse

import kiv.kivstate.Systeminfo
import kiv.printer.prettyprint.lformat
import kiv.proof.Tree

object reusefct {
  /** The message of a reuse event of kind ty at the given nodes of the old proof. */
  def make_pure_reuse_message(ty : String, nodes : List[Int]) : String =
    if (nodes.isEmpty) lformat("~A.", ty)
    else lformat("~A at nodes ~{~A~^, ~}.", ty, nodes)

  /**
   * The reuse events of the proof, oldest first: the history that the reuse heuristic keeps in
   * its heuristic info, restricted to the nodes of the tree.
   */
  def extract_reuse_info(tree : Tree, sysinfo : Systeminfo) : List[Reuseinfo] = {
    val n = tree.nodecount
    sysinfo.get_heuristic_info("Reuse").reusehist.reverse.filter(_.reuseinfonewpos <= n)
  }
}
