package kiv.proof

import kiv.expr.Expr

object treeconstrs {
  def mkseq(ant : List[Expr], suc : List[Expr]) : Seq = Seq(ant, suc)

  /** A node whose premises are those of its subtrees. */
  def mkvtree(concl : Seq, subtr : List[Tree], comment : Comment) : Vtree =
    Vtree(concl, subtr, comment, subtr.map(_.premno).sum)
}
