package kiv.gui

import kiv.proof.{Comment, Goalinfo}

/**
 * A tree that painttree can lay out: a proof tree (Tree) or an Ntree. A leaf (seqp) is an open
 * premise; an inner node has a comment and its subtrees.
 */
trait PTTree {
  def seqp : Boolean
  def subtr : List[PTTree]
  def premno : Int
  def concl : Any
  def comment : Comment
  /** the validation of the node (a tree), or null */
  def valtree : PTTree

  /** the number of nodes of the tree, premises included */
  def ptnodecount : Int = if (seqp) 1 else subtr.foldLeft(1)(_ + _.ptnodecount)
}

/**
 * A node of the laid-out tree. p_l is the width in relative units, x and y the relative position
 * (y the depth), abx and aby the position in the window; l_m and r_m are the left and right
 * margins per depth below, f_offset centres the node over its sons, s_offset shifts the subtree.
 * p_goalno numbers the nodes in post-order, p_seqno in pre-order; treepos is the path to the node
 * in the real tree. arrowsources are the nodes whose arrows point to this one.
 */
class PTNode(var p_l : Int, var p_goalno : Int, var p_seqno : Int, var y : Int,
             var sub_t : List[PTNode], var treepos : List[Int], var real_tree : PTTree,
             var ginfo : Goalinfo, var text : String, var comment : String, var premno : Int,
             var closed : Boolean, var nodeform : String, var nodecolor : Int,
             var edgecolors : List[Int], var height : Int, var arrowdata : PTArrow) {
  var x = 0
  var abx = 0
  var aby = 0
  var l_m : List[Int] = Nil
  var r_m : List[Int] = Nil
  var f_offset = 0
  var s_offset = 0
  var relwidth = 0
  var unchanged = false
  var has_unchanged_subtrees = false
  var displayed_data_changed = true
  var displayed = true
  var collapsed = false
  var collapsed_symbexec = false
  var expanded = false
  var arrowsources : List[PTNode] = Nil

  def set_collapsed() : Unit = { collapsed = true; expanded = false }

  def set_collapsed_symbexec() : Unit = { collapsed_symbexec = true; expanded = false }

  /** the user opened the node again: it and the closed branches below are shown */
  def set_expanded() : Unit = { collapsed = false; collapsed_symbexec = false; expanded = true }
}

/**
 * An arrow from a node to the node at targetpath: artyp 1 for an induction hypothesis of VD
 * induction (drawn from the node itself), 2 for an inserted proof lemma (drawn from the first son).
 */
class PTArrow(var targetpath : List[Int], var source : PTNode, var target : PTNode,
              var artyp : Int, var color : Int) {
  def indhyparrowp : Boolean = artyp == 1
  def plemarrowp : Boolean = artyp == 2
}

/** The sizes and options of a painted tree. */
class PTParams(var show_lemma_names : Boolean, var reverse : Boolean, var latex : Boolean,
               var number_nodes : Boolean) {
  var title = ""
  var textnext = painttree_basic._textnexttonodes_
  var maxtreeheight = painttree_basic._max_tree_height_
  /** the width and height of the tree in relative units */
  var relx = 0
  var rely = 0
  var nodewidth = painttree_basic._node_width_
  var nodeheight = painttree_basic._node_height_
  var distwidth = painttree_basic._dist_width_
  var distheight = painttree_basic._dist_height_
  var linewidth = painttree_basic._line_width_
  var xmapborder = 0
  var ymapborder = 0
  var windowwidth = 0
  var windowheight = 0
  /** width, height and the x and y offsets */
  var windowsize : (Int, Int, Int, Int) = (0, 0, 0, 0)
  var maxwinwidth = painttree_basic._max_win_width_
  var maxwinheight = painttree_basic._max_win_height_
  var minwinwidth = painttree_basic._min_win_width_
  var minwinheight = painttree_basic._min_win_height_
  var minfactor = painttree_basic._min_factor_
  var maxfactor = painttree_basic._max_factor_
  var saveable = true
}

/**
 * The laid-out nodes of a painted tree: the root, the path of the shown fragment in the whole
 * tree, the nodes with their window positions, and the selected one (or null).
 */
class PTSupport(var nodes : PTNode, var treepath : List[Int], var poslist : List[(Int, Int, PTNode)],
                var lastpos : (Int, Int, PTNode))

object PTSupport {
  def default_support : PTSupport = new PTSupport(null, Nil, Nil, null)
}

/** What is stored of a painted tree window. */
class PTTreeinfo(val id : Int, val params : PTParams, val support : PTSupport, val tree : PTTree,
                 val ginfos : List[Goalinfo], val curpremno : Int, val curpremno_x : Int,
                 val curpremno_y : Int, val abbrev : Boolean, val symbexec : Boolean,
                 val wait_mode : Boolean, var current : Boolean, var hidden : Boolean,
                 var painted : Boolean)

object PTTreeinfo {
  /** Tells the window what can be done with the selected node. */
  def send_node_info(id : Int, slp : (Int, Int, PTNode), params : PTParams) : Unit = {
    val node = slp._3
    val tree = node.real_tree
    val inner = !tree.seqp
    dialog_fct.send_node_info(id,
                              inner,                                  // prune
                              !inner && !node.closed,                 // switch goal
                              inner,                                  // replay
                              inner && tree.comment.cosicommentp,     // history
                              node.ginfo != null,                     // goal info
                              inner && tree.valtree != null,          // validation
                              node.collapsed,
                              node.collapsed || node.sub_t.nonEmpty,  // collapseable
                              node.comment != null && node.comment != "",
                              inner)                                  // editable comment
  }
}
