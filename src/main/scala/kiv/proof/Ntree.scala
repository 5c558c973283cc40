package kiv.proof

import kiv.util.KivType

/** A tree of any contents that the GUI paints like a proof tree: a node without subtrees is a leaf. */
case class Ntree[T](concl : T, comment : Comment, subtr : List[Ntree[T]]) extends KivType with kiv.gui.PTTree {
  def seqp : Boolean = subtr.isEmpty
  def premno : Int = if (seqp) 1 else subtr.map(_.premno).sum
  def valtree : kiv.gui.PTTree = null
}
