package kiv

import kiv.proof.Tree

package object latex {
  /** The numbers of the steps of the tree that the reuse heuristic did not make. */
  def get_not_reuse_rules(tree : Tree) : List[Int] =
    tree.nodes.zipWithIndex.collect {
      case (t, i) if !(t.comment.cosicommentp && t.comment.comhist.histheuname == "Reuse") => i + 1
    }
}
