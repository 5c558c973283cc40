package kiv.gui

import org.junit.Assert._
import org.junit.Test

import kiv.proof.{Seq, Text, Tree, treeconstrs}

class PainttreeTest {
  /** "Display last 100 steps" of a high tree cuts it on the path to its highest branch: the path leads there. */
  @Test
  def pathToTheHighestBranch(): Unit = {
    val goal = Seq(Nil, Nil)
    def step(subtr: List[Tree]): Tree = treeconstrs.mkvtree(goal, subtr, Text("step"))
    val tree = step(List(goal, step(List(step(List(goal))))))
    val (height, _, path) = painttree.tree_height2(tree)
    assertEquals(4, height)
    assertEquals(List(2, 1, 1), path)
    assertTrue(painttree.tree_select(tree, path).seqp)
    assertEquals(step(List(goal)), tree.asInstanceOf[Tree].divide_tree(path.take(2))._2._1)
  }
}
