/*
 * Builds sequents, formula lists and the three proof-tree node kinds; the node constructors work
 * out premno from the subtrees instead of taking it as an argument.
 */
package kiv.proof

import kiv.expr.{Expr, Fl, Fl1}

object treeconstrs {
  def mkfl1(fmas : List[Expr]) : Fl = Fl1(fmas)
  def mkseq(ant : List[Expr], suc : List[Expr]) : Seq = Seq(ant, suc)

  /** A node whose premises are those of its subtrees. */
  def mkvtree(concl : Seq, subtr : List[Tree], comment : Comment) : Vtree =
    Vtree(concl, subtr, comment, subtr.map(_.premno).sum)

  /**
   * The validation tree adds no premises, so subtrees with 1 and 2 premises give premno 3.
   */
  def mkttree(concl : Seq, subtr : List[Tree], valttree : Tree, comment : Comment) : Ttree =
    Ttree(concl, subtr, valttree, comment, subtr.map(_.premno).sum)
  def mkbtree(concl : Seq, subtr : List[Tree], valbtree : Tree, comment : Comment) : Btree =
    Btree(concl, subtr, valbtree, comment, subtr.map(_.premno).sum)
}
