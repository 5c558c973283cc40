package kiv.proofreuse

object treestructfct {
  /** The node number standing for "no node" (nodes are counted from 1). */
  val nonode = 0
  def nonodep(node : Int) : Boolean = node == nonode
}
