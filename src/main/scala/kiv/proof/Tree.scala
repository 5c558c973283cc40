package kiv.proof

import kiv.basic.Typeerror
import kiv.util.KivType
import kiv.util.basicfuns.fail

/**
 * A proof tree: a sequent (an open premise) or a node with the conclusion, the subtrees and the
 * comment of the rule applied. Premises are the open sequents at the leaves, counted from 1
 * left to right.
 */
abstract class Tree extends KivType {
  def seqp = false
  def concl : Seq
  def subtr : List[Tree]
  def premno : Int
  def comment : Comment = throw Typeerror(List(simpleClassName + ".comment undefined"))

  def prems : List[Seq] = subtr.flatMap(_.prems)

  /** Premise i (1-based); fails if there is none. */
  def prem(i : Int) : Seq = if (1 <= i && i <= premno) prems(i - 1) else fail()

  /** Replaces premise i by the tree, whose conclusion must be that premise. */
  def combine(i : Int, tree : Tree) : Tree

  /** Applies a refinement (a function from a sequent to a tree with that conclusion) to premise i. */
  def refine(i : Int, refinement : Seq => Tree) : Tree = combine(i, refinement(prem(i)))

  /** The path of subtree numbers (1-based) from the root to premise i. */
  def treepath_to_prem(i : Int) : Treepath = {
    def path(t : Tree, i : Int) : List[Int] =
      if (t.seqp) Nil
      else {
        val (sub, k, rest) = t.select_subtree(i)
        k :: path(sub, rest)
      }
    if (1 <= i && i <= premno) Treepath(path(this, i)) else fail()
  }

  /** True if the path leads to a node of the tree. */
  def check_treepath(path : Treepath) : Boolean =
    path.thetreepath.isEmpty ||
    (path.thetreepath.head >= 1 && path.thetreepath.head <= subtr.length &&
     subtr(path.thetreepath.head - 1).check_treepath(Treepath(path.thetreepath.tail)))

  /** The subtree holding premise i, its number and the premise's number within it. */
  protected def select_subtree(i : Int) : (Tree, Int, Int) = {
    def sel(subs : List[Tree], k : Int, i : Int) : (Tree, Int, Int) =
      if (subs.isEmpty) fail()
      else if (i <= subs.head.premno) (subs.head, k, i)
      else sel(subs.tail, k + 1, i - subs.head.premno)
    sel(subtr, 1, i)
  }
}

/** A node made by a rule: the conclusion, the subtrees, the comment and the number of premises. */
case class Vtree(override val concl : Seq, override val subtr : List[Tree], override val comment : Comment,
                 override val premno : Int) extends Tree {
  def combine(i : Int, tree : Tree) : Tree = {
    val (sub, k, j) = select_subtree(i)
    val newsub = sub.combine(j, tree)
    Vtree(concl, subtr.updated(k - 1, newsub), comment, premno - 1 + tree.premno)
  }
}
