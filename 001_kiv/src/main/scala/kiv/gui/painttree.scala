/*
 * Lays out trees as boxes and lines and sends them to the GUI dialog as TreeData, keeping a
 * registry of PTTreeinfo records by window id. Requests go from the pptree and updatetree entry
 * points through paint_tree_internal, which may prune a tall tree, to paint_the_tree, where
 * make_pt builds PTNode records and setup and place compute relative positions. paint_maptree then
 * converts these to pixels and collects nodes and lines. Intermediate state lives in object vars
 * (counters, changed goal range, drawing sizes), so init_paint_tree and init_paintvars must run
 * first. When an earlier painting exists, nodes before the first change are reused and only the
 * changed range is sent.
 */
package kiv.gui

import kiv.basic.Usererror
import kiv.communication.{ContextNode, LineData, NodeData, RectangleData, TreeData, TreeDataBegin, TreeDataUpdate}
import kiv.fileio.ScalaType
import kiv.kivstate.Options
import kiv.printer.prettyprint
import kiv.printer.prettyprint.lformat
import kiv.proof._
import kiv.rule.Rulearg
import kiv.simplifier.{Csimpelim, Csimpnamedforward, Csimpnamedseq, Csimpnamedseqwithfeature, Csimprule}
import kiv.util.{basicfuns, destrfuns, primitive, stringfuns}

object painttree
{

/**
 * Dialog handle obtained from dialogFactory once, when the object is initialised.
 */
val theJkivDialog : jkivDialogInterface = dialogFactory.getInstance

/**
 * When true, the layout and drawing steps print progress messages and contour values to standard
 * output.
 */
var debug = false

/* All nodes are created in their correct order. Therefore it can be
 * deduced how many nodes are to the left and right of the current node
 * directly from the premno.
 */
//Global variables of paint maptree.
var _rel_height_ , _rel_width_ , _goal_no_ , _seq_no_ , _old_goal_no_ = 0
/**
 * Running count of premises consumed so far by make_pt, counting the premises of collapsed and
 * pruned subtrees too. It sits beside _goal_no_ (post-order node number, so the root gets the
 * highest) and _seq_no_ (pre-order number for inner nodes). all_prems_closed and
 * divide_localsr_realsubtr use it as their base index, so it must be reset to 0 before a
 * traversal.
 */
var _prem_no_  = 0 //same meaning as in gtree
/**
 * True while make_pt has only reused old nodes. The first node that is built or refreshed clears
 * it and records its goal number in _first_changed_node_goalno_, so reuse is limited to a prefix
 * in goal number order.
 */
var _still_unchanged_ = false
/**
 * Goal number range of the nodes to resend in an update. make_pt fixes the start, and
 * compute_abs_values raises the end whenever a later node's drawing data or x position changed.
 */
var _first_changed_node_goalno_ = 0
var _last_changed_node_goalno_ = 0
/**
 * Raised by paint_the_tree when the level count differs from params.rely. In reversed layout every
 * y coordinate depends on the window height, so a height change disables reuse of the old drawing
 * data.
 */
var _height_changed_ = true
/**
 * Whether old PTNodes and already sent drawing data may be kept for this paint. It starts as
 * _still_unchanged_ in init_paint_tree and is cleared by a height change or by repaint_tree.
 */
var _reuse_this_proof_ =  true

/**
 * Goal infos of the premises of the tree being painted, looked up by premise number starting at 1
 * through basicfuns.get.
 */
var _prem_ginfos_ : List[Goalinfo] = Nil
/**
 * Goal infos stored with the previous painting of the same id; they are compared with the new ones
 * to find the first changed premise.
 */
var _old_prem_ginfos_ : List[Goalinfo] = Nil
/**
 * Computed by first_different_goalinfo. An old subtree is reused only when all of its premises are
 * numbered below this value.
 */
var _prem_ginfo_change_at_premno_ : Int = -1 /* premise no where first diff. between the old and new */

/**
 * True when a stored tree is laid out again after a collapse or expand. make_pt then decides reuse
 * by comparing goal numbers with _collapse_pnode_ rather than by tree identity.
 */
var _redraw_ = true
//the node that is currently collapsed or expanded by the user.
var _collapse_pnode_ : PTNode = null
/**
 * Set to false by tree_collapse and when make_pt_complex reaches the collapse node. While it is
 * false, make_pt reuses only old nodes whose goal number is below that node's goal number.
 */
var _collapsed_processed_ = false 
//if set the user has expanded a collapsed node
var _expand_ = false; 


/* Global vars to compute the absolute coordinates of the current node (premno) */
var _curpremno_ : Int = 0
/**
 * Pixel focus point sent with the tree and stored in its info. compute_abs_values sets it to the
 * centre of the node holding _curpremno_, or of a collapsed node containing it, and otherwise
 * falls back to the root.
 */
var _curpremno_x_ : Int = 0
var _curpremno_y_ : Int = 0
/**
 * Cleared once compute_abs_values has found the focus node below the root, so later nodes cannot
 * overwrite the focus.
 */
var _looking_for_curpremno_abs_coords_ = false
/**
 * Premise number searched for by get_abs_coords_for_premno; focus_proof_tree sets it just before
 * the search.
 */
var _premno_to_find_  : Int = 0

/**
 * Parameters of the tree currently being painted. paint_tree_internal replaces them before layout,
 * and make_pt reads maxtreeheight from them.
 */
var _params_ : PTParams = new PTParams(true, false, false, false);

/**
 * Root PTNode of the most recent layout, assigned by paint_tree_internal2.
 */
var tree_nodes : PTNode = null;
var minpos = 0;
var numseqwin = 1;
var maxtreepath: List[Int] = Nil

/**
 * Collapse closed branches (_abbrev_) and symbolic execution chains (_symbexec_). Both are
 * compared with the stored tree's settings to decide whether old nodes can be reused.
 */
var _abbrev_ = false;
var _symbexec_ = false
/**
 * _current_ is copied into TreeData and PTTreeinfo. _show_local_simprules_ decides whether
 * premises that are local simplifier rules get nodes of their own.
 */
var _current_ = false;
var _show_local_simprules_ = false;

//Global variables for the drawing.
var _nw_, _nh_, _dw_, _dh_, _nw_plus_dw_, _nh_plus_dh_,
_nw2_, _nh2_, _nw4_, _nh4_, _dw2_, _dh2_,
_lw_, _lw2_ = 0;

/**
 * True when the root is drawn at the bottom. abs_y then measures from the window height, and
 * parent-child lines run from a node's y to the child's lower edge.
 */
var _rev_ = false;

/**
 * Tree info for every open tree window, keyed by id. The accessors below lock this object's
 * monitor while they touch the map.
 */
var treeinfomap = scala.collection.mutable.Map[Int, PTTreeinfo]()

/**
 * Returns null instead of failing when the id is not registered.
 */
def find_treeinfonull(id : Int) : PTTreeinfo = 
 synchronized { if (treeinfomap isDefinedAt id) treeinfomap(id) else null }

/**
 * Adding an info whose id is already present replaces the older entry, which is how store_treeinfo
 * refreshes a window's record.
 */
def  add_treeinfo(ti : PTTreeinfo) : Unit = synchronized(treeinfomap += (ti.id -> ti))
def  delete_treeinfo(id : Int) : Unit = synchronized(treeinfomap -= id)
/**
 * Returns -1 when no tree is registered, otherwise whichever id the map iteration yields first.
 */
def  get_some_treeinfoid : Int = synchronized(if(!treeinfomap.isEmpty) treeinfomap.head._1 else -1)
def  all_treeinfoids : List[Int] = synchronized(treeinfomap.keys.toList)

/**
 * The ids are copied into a list first, because close_tree removes entries from the map while this
 * loop runs.
 */
def close_all_trees()  : List[Unit] = {
  val ids = all_treeinfoids
  ids map ((x : Int) => close_tree(x))
}

def hide_all_trees()  : List[Unit] = {
  val ids = all_treeinfoids
  ids map ((x : Int) => hide_tree(x))
}

/**
 * Signals failure through basicfuns.fail for an unknown id. Callers wrap it in basicfuns.orl to
 * turn that failure into a default value such as 0 or null.
 */
def find_treeinfo(id : Int) : PTTreeinfo = {
	  val ti = find_treeinfonull(id)
	  if (ti == null) basicfuns.fail()
  	  ti
}

/**
 * Option-returning lookup used by the window actions, which do nothing for an unknown id.
 */
def find_treeinfo_bag(id: Int) = {
  val ti = find_treeinfonull(id)
  if (ti == null) None else Some(ti)
}

/**
 * Removes the registry entry first. The dialog is asked to close a window only if the tree was
 * ever painted, and unknown ids are ignored.
 */
def close_tree(id : Int) : Unit = {
  val treeinfobag = find_treeinfo_bag(id)
  if (!treeinfobag.isEmpty) {
    val treeinfo = treeinfobag.get
  delete_treeinfo(id)
  if (treeinfo.painted) dialog_fct.tree_close(id); 
  }
}

/**
 * Marks the tree hidden, which makes repaint_tree skip it. The dialog hides the window only if the
 * tree was painted.
 */
def hide_tree(id:Int) : Unit = {
  val treeinfobag = find_treeinfo_bag(id)
  if (!treeinfobag.isEmpty) {
    val treeinfo = treeinfobag.get
  treeinfo.hidden = true
  if (treeinfo.painted) dialog_fct.tree_hide(id)
  }
}

/**
 * Clears the hidden flag. A tree that was never painted is sent in full by repaint_tree; otherwise
 * the existing window is reopened.
 */
def open_tree(id:Int) : Unit = {
  val treeinfobag = find_treeinfo_bag(id)
  if (!treeinfobag.isEmpty) {
    val treeinfo = treeinfobag.get
  treeinfo.hidden = false
  if (treeinfo.painted)    dialog_fct.tree_open(id)
  else repaint_tree(treeinfo)
  }
}

/**
 * Convenience form of pptree with wait_mode off.
 */
def pptree(tree        : PTTree,
	   id          : Int,
	   title       : String,
	   current     : Boolean,
	   curpremno   : Int,
	   ginfos      : List[Goalinfo],
	   options     : Options) : Int =
  pptree(tree, id, title, current, curpremno, ginfos, options, false)

/**
 * Copies the tree display options into the object-level flags, then paints a new tree or refreshes
 * the window with this id; an id of 0 requests a fresh one. Options can switch off node reuse and
 * suppress opening a window. Any exception is printed with its stack trace and turned into
 * basicfuns.fail, so callers see only one kind of failure.
 */
def pptree(tree        : PTTree,
	   id          : Int,
	   title       : String,
	   current     : Boolean,
	   curpremno   : Int,
	   ginfos      : List[Goalinfo],
	   options     : Options,
           wait_mode   : Boolean) : Int =
{
	_current_ = current;
	_abbrev_  = painttree_basic.bool_option("Tree: collapse closed branches.", options);
	_show_local_simprules_ = painttree_basic.bool_option("Tree: Show local simprules.", options);
	_symbexec_  = painttree_basic.bool_option("Tree: collapse symbolic execution.", options);
	// _show_lemma_names_ and _reverse_ are the negations of their options, so lemma labels and the
	// root-at-bottom layout are on by default.
	painttree_basic._show_lemma_names_ = !painttree_basic.bool_option("Tree: no lemma names.", options);
	painttree_basic._number_nodes_ = painttree_basic.bool_option("Tree: number nodes.", options);
	painttree_basic._reverse_ = !painttree_basic.bool_option("Tree: reverse.", options);
        try {
          paint_tree_internal (tree, if (id == 0) new_tree_id else id, title, ginfos,
			       //get stuff not in gtree passed via options.
			       curpremno, 
			       false,/*normal tree, not ntree*/
			       null/*no given parms*/, 
			       wait_mode,
			       false /*a new tree (not redraw of existing)*/,
			       painttree_basic.bool_option("Tree: no reuse.", options),
			       painttree_basic.bool_option("Tree: don't open window.", options))
	} 
        catch { 
	  case _e : Throwable => {
	    Predef.println("Painting tree did not work: " + _e);
            _e.printStackTrace
	    basicfuns.fail()}
	}
}

/**
 * Paints a tree under a fresh id and a title built from that id. All collapse options are off and
 * no goal infos are given.
 */
def pp_painttree(tree : Tree) : Int = {
  val id = new_tree_id

  pptree_no_options(tree, id, " Tree " + id.toString + " ", Nil, false, false, 0, false, false, false)
}

/**
 * Option-free variant: the caller passes the collapse flags directly, and premises that are local
 * simplifier rules are always shown as nodes.
 */
def pptree_no_options (tree    : PTTree,
		       id      : Int,
		       title   : String, 
		       ginfos  : List[Goalinfo],
		       abbrev  : Boolean, 
		       collapse_symbexec : Boolean,
		       curpremno : Int,
		       current : Boolean, 
		       wait_mode : Boolean, 
		       dont_reuse_p_nodes : Boolean) : Int =
{
	_abbrev_ = abbrev;
	_current_ = current;
	_symbexec_ = collapse_symbexec
	_show_local_simprules_ = true;
	paint_tree_internal (tree, 
			     if (id == 0) new_tree_id else id, title, 
			     ginfos, 
			     curpremno, 
			     false /*normal tree, not ntree*/, 
			     null/*no given parms*/, 
			     wait_mode,
			     false /*a new tree (not redraw of existing)*/,
			     dont_reuse_p_nodes, 
			     false /*open a window.*/);
}

/**
 * Paints an Ntree. The ntree flag is passed on, the window is not marked current and no wait is
 * requested.
 */
def ppntree (tree:PTTree, id: Int, title : String, 
	     ginfos : List[Goalinfo], abbrev : Boolean, 
	     collapse_symbexec: Boolean, curpremno : Int) : Int =
{
	_abbrev_ = abbrev;
	_symbexec_ = collapse_symbexec
	_current_ = false;
	paint_tree_internal (tree, 
			     if (id == 0) new_tree_id else id, title, 
			     ginfos, 
			     curpremno, 
			     true/*is-ntree*/, 
			     null/*no given parms*/, 
			     false /*no wait_mode*/, 
			     false /*not a redraw of an existing tree*/,
			     false /*reuse p-nodes*/,
			     false /*open window.*/);
}

/**
 * Refreshes an existing window with fresh options. basicfuns.orl turns both an unknown id
 * (find_treeinfo fails) and a failed paint into the result 0 instead of passing the failure on.
 */
def updatetree(
	  tree: PTTree, id: Int, title: String, current : Boolean,
	  curpremno : Int, ginfos : List[Goalinfo], options : Options) : Int =
{
  _current_ = current;
  _abbrev_ = painttree_basic.bool_option("Tree: collapse closed branches.", options)
  _show_local_simprules_ = painttree_basic.bool_option("Tree: Show local simprules.", options);
  _symbexec_  = painttree_basic.bool_option("Tree: collapse symbolic execution.", options);
  painttree_basic._show_lemma_names_ = !painttree_basic.bool_option("Tree: no lemma names.", options)
  painttree_basic._number_nodes_ = painttree_basic.bool_option("Tree: number nodes.", options)
  painttree_basic._reverse_ = !painttree_basic.bool_option("Tree: reverse.", options)

   if(debug) Predef.println("updatetree with seq?:" + tree.seqp.toString());
   // find_treeinfo is called only so that an unknown id fails; its result is discarded.
   basicfuns.orl({find_treeinfo(id);
        try
        { if(debug) Predef.println("painttreeinternal");
          paint_tree_internal (tree, 
			       if (id == 0) new_tree_id else id, title, 
			       ginfos, curpremno, 
			       false /*normal tree, not ntree*/, 
			       null/*no given parms*/, 
			       false, 
			       false /*not a redraw of an existing tree*/,
			       false, /*reuse p-nodes*/
			       false) /*open window if necessary*/}
        catch
        { case _e : Throwable =>
          { Predef.println("Updating tree did not work: " + _e);
            _e.printStackTrace
            basicfuns.fail()}}},
      0)
}

/**
 * Ntree counterpart of updatetree. It returns 0 if the window is not registered or painting fails.
 */
def updatentree(tree        : PTTree, 
		id          : Int,
		title       : String, 
		ginfos      : List[Goalinfo], 
		abbrev      : Boolean,
		collapse_symbexec : Boolean, 
		curpremno   : Int) : Int =
{
  _abbrev_ = abbrev;
  _symbexec_ = collapse_symbexec
  basicfuns.orl({find_treeinfo(id);
       paint_tree_internal (tree, 
			    if (id == 0) new_tree_id else id, title, 
			    ginfos, curpremno, true, null, false, false,
			    false,false)},
      0)
}

/**
 * Paints a tree in a new window with default parameters and no goal infos; print_validation uses
 * it for validation trees.
 */
def paint_a_tree(tree : PTTree, title : String) : Int = 
{
  paint_tree_internal(tree, new_tree_id, title, Nil, 0, false)
}

/**
 * Caches the node and gap sizes together with their halves and quarters, as computed by
 * painttree_basic.floor, in the drawing globals. abs_x, abs_y and the node and line builders read
 * only these globals, so this must run before compute_abs_values and add_lines_nodes_tree. For
 * example, a node width of 30 gives _nw2_ 15 and _nw4_ 7.
 */
def init_paintvars(node_width: Int, node_height: Int,
                   dist_width: Int, dist_height: Int, line_width: Int,
                   reverse: Boolean, latex: Boolean) : Unit = 
{
  _nw_ = node_width
  _nw2_ = painttree_basic.floor(node_width, 2)
  _nw4_ = painttree_basic.floor(node_width, 4)
  _nh_ = node_height
  _nh2_ = painttree_basic.floor(node_height, 2)
  _nh4_ = painttree_basic.floor(node_height, 4)
  _dw_ = dist_width
  _nw_plus_dw_ = _nw_ + _dw_
  _dw2_ = painttree_basic.floor(dist_width, 2) 
  _dh_ = dist_height
  _nh_plus_dh_ = _nh_ + _dh_
  _dh2_ = painttree_basic.floor(dist_height, 2) 
  _lw_ = line_width
  _lw2_ = painttree_basic.floor(line_width, 2) 
  _rev_ = reverse
  painttree_basic._latex_ = latex
}

/**
 * Sends a stored layout again without recomputing it, using the stored PTNode positions and
 * parameters, and skips hidden trees. Reuse is switched off, so add_lines_nodes_tree and
 * add_node_lines emit every node and line. The message always begins a window (TreeDataBegin)
 * rather than updating one, and the selection frame and node details follow when a node is
 * selected.
 */
def repaint_tree(treeinfo : PTTreeinfo) : Unit = 
{
  if (!treeinfo.hidden) {
 val id=   treeinfo.id
 val params = treeinfo.params
 val supp =	  treeinfo.support
 val slp = supp.lastpos
 val tree =	  treeinfo.tree
 val wait_mode =	 treeinfo.wait_mode
 val current = treeinfo.current 
 val tree_nodes = supp.nodes
 val win_width =  params.windowwidth 
 val win_height = params.windowheight 
 val win_size = params.windowsize 
 val title = params.title 
 // The third and fourth fields of the window size tuple are the x and y margins, which
 // get_init_size fills with the gap sizes.
 val x_offset = win_size._3
 val y_offset = win_size._4
 val node_width = params.nodewidth
 val node_height = params.nodeheight
 val dist_width = params.distwidth
 val dist_height = params.distheight
 val line_width = params.linewidth
 val reverse = params.reverse
 val latex = params.latex
 val proof = true
 val curx = treeinfo.curpremno_x
 val cury = treeinfo.curpremno_y
 // The root's y coordinate is sent as maxy.
 val maxy = tree_nodes.aby;

    if(debug) Predef.println("Calling repaint_tree");

  init_paintvars(node_width, node_height,
		 dist_width, dist_height, line_width,
		 reverse, latex);
  // With reuse off, nothing is filtered out while the nodes and lines are collected.
  _reuse_this_proof_ = false;

  val tinfo  = treeinfo;
  val treedata = new TreeData(current,tree_nodes.closed,id,win_width,win_height,maxy,curx,cury,
			      line_width,title,tinfo, new  TreeDataBegin(false,painttree_basic._color_list_));

    if(debug) Predef.println("Calling add_lines_nodes_tree")
    add_lines_nodes_tree(treedata, tree_nodes, tree_nodes, x_offset, y_offset,params);
       if (slp==null) treedata.rectangle = null
       else treedata.rectangle = compute_rectangle(id, (slp._1, slp._2), _nw_, _nh_, _dw_, _dh_)
       treedata.dowait = wait_mode;
		       treedata.focus_x=  curx;treedata.focus_y= cury
                       dialog_fct.send_tree(treedata);
                       treeinfo.painted = true
  if(slp!=null && tree.isInstanceOf[Tree]) PTTreeinfo.send_node_info (id, slp, params);
  }
}

/**
 * Lays out a stored tree again after a collapse or expand. Redraw mode makes make_pt decide reuse
 * relative to _collapse_pnode_, and the stored params keep the window's title and sizes. The focus
 * premise is passed as 0.
 */
def redraw_and_paint_tree(treeinfo : PTTreeinfo) : Int = {
  _current_ = treeinfo.current
paint_tree_internal(treeinfo.tree,  treeinfo.id, treeinfo.params.title,
			   treeinfo.ginfos, 0,
			   treeinfo.tree.isInstanceOf[Ntree[_]], 
			   treeinfo.params,
			   false, true, false, false)
}

def paint_tree_internal (tree : PTTree, id : Int, title : String,
			 ginfos : List[Goalinfo], curpremno : Int,
			 ntree : Boolean) : Int =
  paint_tree_internal(tree, id, title, ginfos, curpremno, ntree,
		      null, false, false, false, false)

/**
 * Chooses between a cheap refresh and a full layout. If the same tree object and equal goal infos
 * are already stored and this is not a redraw, only the title is updated or the stored layout is
 * sent again. Otherwise parameters are chosen (explicit, then stored, then defaults),
 * check_treeheight may prune the tree, and paint_tree_internal2 lays it out. Returns the tree id.
 */
def paint_tree_internal (tree : PTTree, id : Int, title : String,
			 ginfos : List[Goalinfo], curpremno : Int,
			 ntree : Boolean, parms : PTParams,
			 wait_mode : Boolean, redraw : Boolean,
			 dont_reuse_p_nodes : Boolean,
			 dont_open_window : Boolean) : Int = 
{
  numseqwin = 0;
  // With dont_reuse_p_nodes no stored info is consulted, so fresh parameters and fresh nodes are
  // used.
  val stored_tree = if(dont_reuse_p_nodes) null
		    else basicfuns.orl(find_treeinfo(id), null);
  val params = if (parms != null) parms
	       else if (stored_tree != null) stored_tree.params
	       else new PTParams(painttree_basic._show_lemma_names_, 
			 painttree_basic._reverse_,
			 painttree_basic._latex_,
			 painttree_basic._number_nodes_);

  // all_prems_closed reads _prem_no_ as its base, so it must be 0 before this whole-tree check.
  // When every premise is closed, abbreviation is switched off; otherwise make_pt_complex would
  // fold the root into a single collapsed node.
  _prem_no_ = 0;
  if (all_prems_closed(tree.premno, ginfos)) _abbrev_ = false;
  // Tree identity is checked with eq, so an equal but rebuilt tree takes the full layout path.
  if (stored_tree!=null && !redraw && (tree eq stored_tree.tree)
      && ginfos == stored_tree.ginfos){
    if (title!=params.title){
      params.title = title;
      stored_tree.current = _current_;
      if (stored_tree.painted) {dialog_fct.rename_tree_window(id, title);}
      else {repaint_tree(stored_tree);}}
    id
  }
  else {
	 params.title = title;
	 _params_ = params;
	 val res = check_treeheight(tree, ginfos, _params_);
	 val supp = if (stored_tree == null) null else stored_tree.support;
	 // Old nodes can be reused only when the collapse settings match the ones used for the stored
	 // layout.
	 val old_tree_reusable = 
	   if (stored_tree == null) false
	   else _abbrev_ == stored_tree.abbrev && _symbexec_ == stored_tree.symbexec
	 // null means the height dialog failed or was cancelled. None paints the given tree, possibly
	 // with a new maxtreeheight. Some carries the pruned subtree, its goal infos and the path to
	 // it.
	 if (res==null) basicfuns.fail()
	 else if (res.isEmpty) 
           paint_tree_internal2(tree, id, title, ginfos, curpremno,
				Nil, supp, 
				old_tree_reusable, stored_tree, wait_mode, 
				redraw, dont_open_window)
	 else paint_tree_internal2(res.get._1, id, title, res.get._2, 
					    curpremno,
					    res.get._3, supp, old_tree_reusable, 
					    stored_tree, wait_mode, 
					    redraw, dont_open_window)
  }
}


//pre: the tree fits on the screen.
//first parameter may be pruned version (due to user request to only display
//last n steps of proof). consequently treepath gives the path to the 
//displayed fragment of the proof.
def paint_tree_internal2 (tree : PTTree, id : Int, title : String, 
			  ginfos : List[Goalinfo], curpremno : Int,
			  treepath: List[Int],
			  supp0 : PTSupport, old_tree_reusable : Boolean,
			  stored_tree : PTTreeinfo, 
			  wait_mode : Boolean, redraw : Boolean,
			  dont_open_window : Boolean) : Int = 
   {
// Builds and positions the PTNode tree. This also resets and fills the counters, _height_changed_
// and the reuse flags that are read below.
tree_nodes = paint_the_tree(tree, _params_,
			    ginfos, stored_tree,
			    if (supp0 == null) null else supp0.nodes,
			    old_tree_reusable, curpremno, redraw);

	// Window size derived from the relative size that paint_the_tree stored in params; the last
	// two fields are the x and y margins.
	val win_size = get_init_size(_params_, true);
        val win_width = win_size._1
        val win_height = win_size._2
	val proof = true
_params_.windowwidth = win_width;
_params_.windowheight = win_height; 

//ask the user before drawing a very large tree.
if (win_width < painttree_basic._max_map_width_ && 
    win_height < painttree_basic._max_map_height_ ||
    dialog_fct.read_confirm(lformat("The window will have the size ~A x ~A.~2%Really draw the" +
                                    " tree?", win_width, win_height))){
    // In top-down layout y does not depend on the window height, so a height change moves no
    // existing node.
    if (!_params_.reverse) _height_changed_ = false;
    if (_height_changed_) _reuse_this_proof_ = false; // every node moves: the whole tree is sent
    if (!proof) _reuse_this_proof_ = false;
    // Without reuse, the whole old goal range counts as changed, so every node is sent.
    if(!_reuse_this_proof_) {_first_changed_node_goalno_ = 1;
      _last_changed_node_goalno_ = _old_goal_no_;}

  // A fresh support record is used the first time; otherwise the stored one is updated in place.
  val supp = if (supp0 == null) PTSupport.default_support 
	     else supp0;

  supp.nodes = tree_nodes;
  supp.treepath = treepath;
  // The old position list runs root first in descending goal number, so dropping length+1-first
  // keeps only the entries numbered below the first change, which compute_abs_values does not
  // revisit. With goal numbers 1 to 10 and a first change at 4, seven entries are dropped and 3,
  // 2, 1 remain. A height change moves every node, so the list is rebuilt from empty.
  supp.poslist = (if (supp0 != null && !_height_changed_)
		  supp0.poslist.drop(supp0.poslist.length+1-_first_changed_node_goalno_)
		  else Nil);

  val treedata = paint_maptree(tree_nodes, id, win_size, _params_, supp, title, proof, 
                         _first_changed_node_goalno_, wait_mode, dont_open_window,
			 tree, ginfos, curpremno);

  // The info is stored only after sending, and it replaces any older info under this id.
  dialog_fct.send_tree(treedata);
  if (!(supp.lastpos==null)) PTTreeinfo.send_node_info (id, supp.lastpos, _params_);

  store_treeinfo (id, _params_, supp, tree, ginfos, wait_mode, curpremno);
  id
} else
 { close_tree(id); 
   basicfuns.fail()}
}

/**
 * Last id handed out; new_tree_id increments it, so ids start at 1.
 */
var tree_id = 0;

def new_tree_id () : Int = 
{
  tree_id = tree_id + 1
  tree_id
}

def store_treeinfo (id : Int, par : PTParams, supp : PTSupport, tree : PTTree,
		    ginfos : List[Goalinfo], wait_mode : Boolean, curpremno : Int) = 
{
  add_treeinfo ( new PTTreeinfo (id, par, supp, tree, ginfos,
				 curpremno, _curpremno_x_, _curpremno_y_,
				 _abbrev_,_symbexec_, wait_mode, _current_, false, true))
  id
}

/**
 * Path of the selected node in the full proof: the displayed fragment's path, which is non-empty
 * after pruning to the last steps, followed by the node's position inside the fragment. Returns
 * null when nothing is selected.
 */
def last_selection_path (id : Int) : List[Int] = 
{
  val info = find_treeinfo(id);
  val supp = info.support;
  val lp = supp.lastpos

  if (lp == null) null
  else primitive.append(supp.treepath, lp._3.treepos)
}

/**
 * Premise number of the selected node, or 0 for an unknown id or when nothing is selected.
 */
def last_selection_premno (id : Int) : Int = 
{
	val infobag = find_treeinfo_bag(id);
        if (infobag.isEmpty) 0
        else {val info = infobag.get
              val supp = info.support;
	      val lp = supp.lastpos;
	      if (lp == null) 0 else lp._3.premno}
}

/**
 * Saves either the selected node's subtree (or the whole tree when nothing is selected) or only
 * its conclusion. Any failure yields null.
 */
def save_tree_to_file(id : Int, complete_tree : Boolean, filename : String) =
 basicfuns.orl({val info = find_treeinfo(id);
      val supp = info.support;
      val obj = (if (supp.lastpos==null) supp.nodes.real_tree
		else supp.lastpos._3.real_tree)
      val seq = obj.concl;
      val to_save = if(complete_tree) obj else seq
      if(complete_tree) Predef.print("Saving the tree ...");
      kiv.fileio.file.save_obj(to_save, ScalaType.Ty("Tree"), filename);
      if(complete_tree) Predef.println("done.")},
     null)

def print_sequent_to_file(id : Int, filename : String) =
basicfuns.orl({val info = find_treeinfo(id);
     val supp = info.support;
     val node = supp.lastpos._3
     if(node==null) ()
     else
	 {val tr = node.real_tree
	  val seq = tr.concl;
	  // Sequent leaves carry no rule comment, so only inner nodes print one.
	  val com = if(tr.seqp) null else tr.comment
	  val prseq = prettyprint.xpp(seq.asInstanceOf[Seq]);
	  val prcom = painttree.pp_comment(com, Nil);
	  val str = prettyprint.lformat("~A~2%~A~2%", prcom, prseq);	  
	  kiv.fileio.file.overwrite(str, filename)}},
    null);

//Returns None if the tree is displayed as it is, null if canceled,
//else the pruned tree with its goalinfos and the path to it.
def check_treeheight(tree : PTTree, ginfos : List[Goalinfo], 
		     params : PTParams) : Option[(PTTree, List[Goalinfo], List[Int])] =
{
    // Height of the tallest branch, height of the second tallest, and the child path leading to
    // the tallest.
    val hi2 = tree_height2 (tree);
    val hi = hi2._1
    val n = hi2._2
    val mh = params.maxtreeheight
/**
 * m is used only to offer a prune height a little above the second tallest branch.
 */
val m = math.min(n, mh);
    // Only proof trees (Tree) are offered pruning; other trees are painted whole.
    if (hi>mh && tree.isInstanceOf[Tree]){
val text = lformat("The tree has a height of ~A nodes~%~\n" +
                          "                      (the second highest branch has ~A nodes).~%~\n" +
                          "                      This means the tree may be too large to print.~2%~\n" +
                          "                      Select the maximum height of the tree to print~%~\n" +
                          "                      or enter the height yourself.", hi, n)
   // The last-100-steps choice needs one goal info per premise, because the pruned part's goal
   // infos are cut out of that list.
   val xbuts = if (!ginfos.isEmpty && ginfos.length == tree.premno)
		 List((lformat("Display last 100 steps."), -100))
	  else Nil
   // Button values: a positive number becomes the new maxtreeheight, and make_pt then paints a
   // pruned marker at that depth. The value -100 prunes along the path instead. For example, a
   // height of 250, a second branch of 40 and a maximum of 200 offer 45, 200 and 250.
   val buts = primitive.append(List((lformat("Prune tree at height ~A.", 5+m), 5+m),
			       (lformat("Prune tree at height ~A.", mh), mh),
			       (lformat("Display complete tree."), hi)),
			      xbuts)
   basicfuns.orl({val res = dialog_fct.select_elem(false, "Paint Tree", text, buts, None)
        dialog_fct.input_ok()
        val no = res
	// A negative choice keeps the path to the tallest branch minus its last |no| steps, so
	// divide_tree cuts out the subtree that shows the final steps. If the path is shorter than
	// that, the whole tree is kept.
	if (no>0) 
	{params.maxtreeheight = no;
         None}
	else
	{val thepath = hi2._3
         val prunepath = if (thepath.length + no < 0) Nil
			 else primitive.subseq(thepath, 0, thepath.length + no)
	 val res = tree.asInstanceOf[Tree].divide_tree(prunepath)
	 val ptree = res._2._1
	 val premno = ptree.premno
	 val leftno = res._2._2
	 // The subtree's goal infos are the premcount entries that follow the leftno premises lying to
	 // its left.
	 val newinfos = primitive.subseq(ginfos, leftno, leftno + premno)
	 Some((ptree, newinfos, prunepath))}},
       null)	
}
else None
}
	 
/**
 * Follows a list of child indices from the root, passing each index to basicfuns.get.
 */
def tree_select (tree : PTTree, path : List[Int]) : PTTree = 
{var t = tree;
 var p = path;
 while (p != Nil) {t = basicfuns.get(p.head, t.subtr);
	     p = p.tail};
 t}

def pp_rulearg (arg : Rulearg) : String = prettyprint.xpp(arg)

/**
 * One-line summary of a rule argument shown beside a node. Positions print as numbers, terms and
 * variables as 'for ...', and formula position lists as (l:1,r:2). Lemma arguments print as the
 * name with its substitution. Terms are printed one-line within 80 columns, and argument kinds not
 * listed fall back to the full one-line print.
 */
def pp_rulearg_short (arg : Rulearg) : String = 
    if (arg.fmaposargp) prettyprint.lformat("~A", arg.thefmapos.thepos)
    else if (arg.termargp) prettyprint.lformat("for ~A", prettyprint.xpp_one_line(arg.theterm, 80))
    else if (arg.varwithvarseqsargp) prettyprint.lformat("for ~A", prettyprint.xpp_one_line(arg.varwithvarseqsvar, 80))
    else if (arg.varargp) prettyprint.lformat("for ~A", prettyprint.xpp_one_line(arg.thevararg, 80))
    else if (arg.fmaposlistargp) 
	  {val x = arg.thefmaposlist
	   prettyprint.lformat("(~{~A~^,~})", 
			        for (y <- x) 
				yield prettyprint.lformat("~A:~A", if(y.theloc.leftlocp) "l" else "r", y.thepos))}
    else if (arg.substlistargp) prettyprint.lformat("with ~A", prettyprint.xpp_one_line(List(arg.substlist), 80))
    else if (arg.progargp) ""
    else if (arg.indhypargp) prettyprint.xformat("for ~A",arg.indvar)
    else if (arg.lemmaargp)  prettyprint.xformat("~A with ~A", arg.lemmanamearg,
					     prettyprint.xpp_one_line(arg.substlistarg, 80))
    else if (arg.fmaargp) prettyprint.xformat("~A", prettyprint.xpp_one_line(arg.thefmaarg, 80))
    else if (arg.flssubstargp) ""
    else if (arg.emptyargp) ""
    else if (arg.exrargp) if (arg.exrquant.quanttermlistp) 
			      prettyprint.lformat("~A with ~A", arg.exrpos.thepos, 
					     prettyprint.xpp_one_line(arg.exrquant.thequanttermlist, 80))
			  else if (arg.exrquant.extquanttermlistp) 
			      prettyprint.lformat("(~A) with ~A",
					     if (arg.exrquant.discardp) "d" else "k",
					     prettyprint.xpp_one_line(arg.exrquant.thequanttermlist, 80))
	                  else prettyprint.lformat(" ~A", arg.exrpos.thepos)
    else if (arg.casedargp) prettyprint.lformat("~A ~A (~{~A~^,~})", 
					    if (arg.casedpos.theloc.leftlocp) "left" else "right",
							 arg.casedpos.thepos,
							 arg.casedints)
    else if (arg.intboolargp) prettyprint.lformat("~A",arg.intboolintarg)
    else if (arg.intboolboolargp) prettyprint.lformat("~A",arg.ibbintarg)
    else if (arg.nameargp) prettyprint.lformat("~A",arg.thenamearg)
    else if (arg.varwithfmavarsargp) {
      if (arg.varwithfmavarsfmavars.isEmpty) prettyprint.lformat("for ~A", arg.varwithfmavarsvar)
    else prettyprint.lformat("for ~A and ~A", arg.varwithfmavarsvar, arg.varwithfmavarsfmavars)}
    else if (arg.crewriteargp) prettyprint.xformat("~A with ~A", arg.thenamearg,
						   prettyprint.xpp_one_line(arg.thesubstlist, 80))
    else if (arg.speclemmaargp) {
      if (arg.speclemmaarginst.length == 0)
        prettyprint.xformat(" ~A from ~A with ~A", arg.speclemmaargname, arg.speclemmaargspec, 
                            prettyprint.xpp_one_line(arg.speclemmaargsulist, 80))
      else prettyprint.xformat(" ~A from ~A (~A) with ~A", arg.speclemmaargname, arg.speclemmaargspec, 
                               arg.speclemmaarginst, prettyprint.xpp_one_line(arg.speclemmaargsulist, 80))}
    else if (arg.x0lemmaargp) {
      if (arg.xlemmaargcurrentp) 
        prettyprint.xformat(" ~A with ~A", arg.xlemmaargname,
                            prettyprint.xpp_one_line(arg.xlemmaargsulist, 80))
      else if (arg.xlemmaarginst.length == 0)
        prettyprint.xformat(" ~A from ~A with ~A", arg.xlemmaargname, arg.xlemmaargspec, 
                            prettyprint.xpp_one_line(arg.xlemmaargsulist, 80))
      else prettyprint.xformat(" ~A from ~A (~A) with ~A", arg.xlemmaargname, arg.xlemmaargspec, 
                               arg.xlemmaarginst, prettyprint.xpp_one_line(arg.xlemmaargsulist, 80))}
    else prettyprint.xpp_one_line(arg, 80)

/**
 * Long description of a rule application for the node details. It gives the rule name (for a TL
 * step whose second argument list starts with a name, that name instead), the heuristic and the
 * full argument. Then follows one section per kind of used rule: each global list taken from the
 * comment's extras comes first, followed by its local counterpart built from the local premises in
 * localsimps. Empty sections vanish. Other comments give a fixed sentence.
 */
def pp_comment(com : Comment, localsimps : List[(Seq, Goalinfo)]) : String =
{
if (com!=null && com.isInstanceOf[Cosicomment]) {
val hist = com.comhist
val rule0 = hist.histrulename
val heu = hist.histheuname
val arg = hist.histrulearg
/**
 * TL arguments of the shape [ints, [name, ...]] carry a name that replaces the generic rule name;
 * any other shape keeps rule0.
 */
val rule = (
if (rule0=="TL left" || rule0=="TL right" || rule0=="TL") {
    if (arg.rulearglistp) {
	val argli = arg.therulearglist
	if (argli.length==2 && argli.head.intsargp && argli.tail.head.rulearglistp) {
	    val argli2 = argli.tail.head.therulearglist
	    if (argli2.isEmpty || !argli2.head.nameargp) rule0
	    else argli2.head.thenamearg
	} else rule0
    } else rule0
} else rule0)
val xtra = hist.histextras
val pparg = pp_rulearg(arg)
val simps = xtra.filter(_.concretesimprulesp)
/**
 * Collects the concrete simplifier rules of every simplifier extra into one list.
 */
val all = (List[Csimprule]() /: simps) (_ ::: _.theconcretesimprules)
val rewrites = all.filter(_.isrewritep)
/**
 * Local rules are rebuilt from each local premise's goal info: plain and feature-tagged simplifier
 * premises become named sequent rules, and other premises contribute nothing here.
 */
val lrewrites = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
					{val gti = seqgi._2.goaltypeinfo
					 if (gti.localsimptypeinfop) 
					 List[Csimprule](new Csimpnamedseq(gti.thelemmagtinfo, seqgi._1))
					 else if (gti.localsimptypeinfowithfeaturep) 
					 List[Csimprule](new Csimpnamedseqwithfeature(gti.thelemmagtinfo, seqgi._1, gti.thefeature))
					 else Nil},
				 localsimps);
val forws = all.filter(x=>x.csimpforwardp || x.csimpnamedforwardp)
val lforws = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
				{val gti = seqgi._2.goaltypeinfo
				 if (gti.localforwardtypeinfop)
				 List(new Csimpnamedforward(gti.thelemmagtinfo, seqgi._1))
				 else Nil},
			     localsimps);
val elims = all.filter(_.csimpelimp)
val lelims = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
				{val gti = seqgi._2.goaltypeinfo
				 if (gti.localelimtypeinfop) List(new Csimpelim(seqgi._1))
				 else Nil},
			     localsimps);
val decls = all.filter(_.csimpdeclp).map(_.thecsimpdecl)
val ldecls = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
				{val gti = seqgi._2.goaltypeinfo
				 if (gti.localdecltypeinfop) List(gti.theuseddecl)
				 else Nil},
			     localsimps);
val gens = all.filter(_.csimpgenp).map(_.thecsimpgen)
val lgens = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
				{val gti = seqgi._2.goaltypeinfo
				 if (gti.localgentypeinfop) List(gti.theusedgen)
				 else Nil},
			     localsimps);
val nprds = all.filter(_.csimplesspredp).map(_.thecsimplesspred)
val lnprds = primitive.mapcan((seqgi:(Seq,Goalinfo))=>
				{val gti = seqgi._2.goaltypeinfo
				 if (gti.locallessprdtypeinfop) List(gti.theusedlessprd)
				 else Nil},
			     localsimps);
val jstuff = xtra.filter(x=>x.extrajkconstrp||x.extrajksmethodp||x.extrajknewp||(x.extrajkstaticp)||
                         x.extrajkimethodp||x.extrajkstatfieldp)
val ljstuff = Nil
val elimseqs = elims.map(_.thecsimpseq)
/**
 * Global rewrite rules print as their sequent (plus the feature in parentheses) or as 'From spec
 * (inst) name: sequent' for named ones. An empty instance omits the parentheses.
 */
val pprews = rewrites.map(c=>
  if (c.csimpseqp) prettyprint.xpp(c.thecsimpseq)
  else if (c.csimpseqwithfeaturep) prettyprint.xpp(c.thecsimpseq) + " (" + c.thefeature + ")"
  else if (c.csimpnamedseqp)
    prettyprint.xformat("From ~A~A ~A: ~A", c.thecsimpspec,
			if (c.thecsimpinst == "") "" else prettyprint.lformat(" (~A)", c.thecsimpinst),
			c.thecsimpname, c.thecsimpseq)
  else prettyprint.xformat("From ~A~A ~A: ~A", c.thecsimpspec,
			   if (c.thecsimpinst == "") "" else prettyprint.lformat(" (~A)", c.thecsimpinst),
			   c.thecsimpname, c.thecsimpseq) + " (" + c.thefeature + ")")
val pplrews = lrewrites.map(c=>
  {if (c.csimpseqp) prettyprint.xpp(c.thecsimpseq)
   if (c.csimpseqwithfeaturep) prettyprint.xpp(c.thecsimpseq) + " (" + c.thefeature + ")"
   else if (c.csimpnamedseqp) prettyprint.xformat("~A: ~A", c.thecsimpname, c.thecsimpseq)
   else prettyprint.xformat("~A: ~A", c.thecsimpname, c.thecsimpseq) + " (" + c.thefeature + ")"})
val ppforws = forws.map(x=>if (x.csimpforwardp) prettyprint.xpp(x.thecsimpseq)
			   else prettyprint.xformat("From ~A~A ~A: ~A", x.thecsimpspec,
						    if (x.thecsimpinst == "") "" else " (" + x.thecsimpinst + ")",
						    x.thecsimpname, x.thecsimpseq))
val pplforws = lforws.map(x=>if (x.csimpforwardp) prettyprint.xpp(x.thecsimpseq)
				  else prettyprint.xformat("~A: ~A", x.thecsimpname, x.thecsimpseq))
val ppnprds = nprds map (x=>prettyprint.xformat("~A : ~{~A~^ \u00d7 ~}",x,x.typ.typelist))
val pplnprds= lnprds map (x=>prettyprint.xformat("~A : ~{~A~^ \u00d7 ~}",x,x.typ.typelist))
/**
 * Both rewrite lists are sorted alphabetically; the other sections keep their collection order.
 */
val pprew = if (rewrites==Nil) "" 
	    else prettyprint.xformat("Used simplifier rules:~2%~{~A~%~}~%",
		       primitive.gquicksort((x: String, y: String) => x < y, pprews))
val pplrew = if (lrewrites==Nil) "" 
	    else prettyprint.xformat("Used local simplifier rules:~2%~{~A~%~}~%",
		       primitive.gquicksort((x: String, y: String) => x < y, pplrews))
val ppforw = if (forws==Nil) ""
	     else prettyprint.xformat("Used forward rules:~2%~{~A~%~}~2%", ppforws)
val pplforw = if (lforws==Nil) ""
	     else prettyprint.xformat("Used local forward rules:~2%~{~A~%~}~2%", pplforws)
val ppelim = if (elims==Nil) ""
	     else prettyprint.xformat("Used elimination rules:~2%~{~A~%~}~2%", elims)
val pplelim = if (lelims==Nil) ""
	     else prettyprint.xformat("Used local elimination rules:~2%~{~A~%~}~2%", lelims)
val ppdecl = if (decls==Nil) ""
	     else prettyprint.xformat("Used declarations:~2%~{~A~%~}~2%", decls)
val ppldecl = if (ldecls==Nil) ""
	     else prettyprint.xformat("Used local declarations:~2%~{~A~%~}~2%", ldecls)
val ppgen = if (gens==Nil) ""
	     else prettyprint.xformat("Used induction principles:~2%~{~A~%~}~2%", gens)
val pplgen = if (lgens==Nil) ""
	     else prettyprint.xformat("Used induction principles:~2%~{~A~%~}~2%", lgens)
val ppnprd = if (nprds==Nil) ""
	     else prettyprint.xformat("Used well-founded predicates:~2%~{~A~%~}~2%", ppnprds)
val pplnprd = if (lnprds==Nil) ""
	     else prettyprint.lformat("Used well-founded predicates:~2%~A~2%", pplnprds)
val ppjstuff = if (jstuff==Nil) ""
	     else prettyprint.xformat("Used java information:~2%~{~A~%~}~%", List(jstuff))
val ppljstuff = if (ljstuff==Nil) ""
	     else prettyprint.xformat("Used java information:~2%~{~A~%~}~%", List(ljstuff))
// Seventeen values fill the format: rule, heuristic, argument and fourteen sections that may be
// empty.
prettyprint.lformat("Rule: ~A~2%Heuristic: ~A~2%Rule arg:~2%~A~2%~A~A~A~A~A~A~A~A~A~A~A~A~A~A",
		    rule, heu, pparg, pprew, pplrew, ppforw, pplforw,
		    ppelim, pplelim, ppdecl, ppldecl, ppgen,
		    pplgen, ppnprd, pplnprd, ppjstuff, ppljstuff)
} else "The comment contains nothing interesting."
}

/**
 * Text written beside a node. For a leaf it is the goal info text, else the stored text, else
 * 'Open goal no. N' for an open leaf and nothing for a closed one. For an inner node with a rule
 * comment it is the TL sub-rule name, or the rule name with the short argument. A plain text
 * comment is used as it is, and the result is printed on one line within 80 columns.
 */
def get_short_comment(pnode : PTNode, params : PTParams) : String =
{
  val tree = pnode.real_tree
  val str = (
  if (tree.seqp){
  if ((pnode.ginfo) == null) {
    if ((pnode.text) == null) {
      if (pnode.closed) "" else lformat("Open goal no. ~A", pnode.premno)
      }
    else pnode.text
  } else goalinfo_text(pnode.ginfo)
  } else {
  val com = tree.comment
  if (com.isInstanceOf[Cosicomment]){
  val hist = com.comhist
  val rule = hist.histrulename
  val arg = hist.histrulearg 
  val tl_context_rule = 
  (rule=="TL left" || rule=="TL right" || rule=="TL") &&
  arg.rulearglistp && arg.therulearglist.length==2 &&
  arg.therulearglist.head.intsargp && arg.therulearglist.tail.head.rulearglistp &&
  !arg.therulearglist.tail.head.therulearglist.isEmpty &&
  arg.therulearglist.tail.head.therulearglist.head.nameargp
  if (tl_context_rule) arg.therulearglist.tail.head.therulearglist.head.thenamearg
  else lformat("~A ~A", rule, pp_rulearg_short(arg))
} else { if (com.isInstanceOf[Text]) com.string else ""
} })

  // Over-long texts are only reported on the console, not rejected.
  if (str.length > 1000)
    Predef.println(lformat("get-short-comment: string too long: ~A", str.length));

  prettyprint.xpp_one_line(str, 80)
}

/**
 * Maps a displayed goal number to its tree position through the position list. Returns null if the
 * id or the number is unknown.
 */
def get_path_for_node(id:Int, nodeno : Int) : List[Int] =
basicfuns.orl({
     val info = find_treeinfo(id)
     val node = primitive.find((sp:(Int,Int,PTNode))=>sp._3.p_goalno == nodeno, info.support.poslist)._3
     node.treepos},
    null)

/**
 * Window size plus, for each displayed node, its pixel position, goal number and tree position.
 */
def ppl_get_tree_coordinates(id : Int) : ((Int, Int), List[(Int, Int, Int, List[Int])]) = 
{
  val info = find_treeinfo(id)
  val supp = info.support
  val posses = supp.poslist
  val params = info.params
  val win_width = params.windowwidth
  val win_height = params.windowheight
  val coords = posses.map( (p:(Int,Int,PTNode)) => (p._1,p._2,p._3.p_goalno,p._3.treepos) )
  ( (win_width, win_height), coords )  
}

/**
 * Replaces the stored comment text of the node with this goal number; unknown ids or numbers are
 * ignored.
 */
def update_tree_comment(id:Int, nodeno:Int, newcom:String) : Unit = {
  val treeinfobag = find_treeinfo_bag(id);
  if (!treeinfobag.isEmpty) {
    val info = treeinfobag.get
    val triopt = info.support.poslist.find( (sp:(Int,Int,PTNode)) => sp._3.p_goalno==nodeno )
    if (!triopt.isEmpty) 
      triopt.get._3.comment = newcom
  }
}

/**
 * A closed premise is colored by whether its goal info is a lemma, and otherwise, or when the info
 * is missing, gets the spec lemma color. An open premise uses the unfinished color.
 */
def get_prem_color(closed:Boolean, prem_info:Goalinfo) : Int=
if (closed) 
     if (prem_info!=null && 
	 prem_info.goaltype==Lemmagoaltype) painttree_basic._sequent_lemma_color_
     else painttree_basic._sequent_speclemma_color_
   else painttree_basic._sequent_unfinished_color_

/**
 * Goal info of a rule comment; null for any other comment.
 */
def get_comment_goalinfo(com:Comment) : Goalinfo = 
if (com.isInstanceOf[Cosicomment]) com.cominfo
else null

/**
 * Category word for a goal info, tested in this order: local declaration, induction principle,
 * well-founded predicate, lemma (including local simplifier, forward and elimination rules), spec
 * lemma. It is empty otherwise and for null.
 */
def pp_goalinfo_type(goalinfo:Goalinfo) : String = 
if (goalinfo==null) ""
else {
 val gt = goalinfo.goaltype
 val gti =  goalinfo.goaltypeinfo
 if (gti.localdecltypeinfop) "procedure declaration"
 else if (gti.localgentypeinfop) "induction principle"
 else if (gti.locallessprdtypeinfop) "well-founded predicate"
 else if (gt==Lemmagoaltype || gti.localsimptypeinfop ||
	  gti.localforwardtypeinfop || gti.localelimtypeinfop) "lemma"
 else if (gt==Speclemmagoaltype) "spec lemma"
 else ""
}

/**
 * Category followed by a name: the lemma name (empty for proof lemmas), 'name from spec' with a
 * non-empty instance in parentheses, or 'Open goal no. N'. When the category is empty the text
 * starts with a space. The info must not be null.
 */
def goalinfo_text(ginfo:Goalinfo) : String = {
  val ty = pp_goalinfo_type(ginfo)
  val gt = ginfo.goaltype
  val gti = ginfo.goaltypeinfo
  val str = 
    if (gt==Lemmagoaltype || gti.localsimptypeinfop
        || gti.localforwardtypeinfop || gti.localelimtypeinfop) {
      if (gti.prooflemmagoaltypeinfop) ""
	else gti.thelemmagtinfo;}
    else if (gt==Speclemmagoaltype) {
      if (!gti.pllemmagoaltypeinfop) "pl lemma"
      else {
val name = gti.pllemmagtiname
val spec = gti.pllemmagtispec
val inst = gti.pllemmagtiinst
if (inst=="") lformat("~A from ~A", name, spec)
else lformat("~A from ~A (~A)", name, spec, inst)}}
    else lformat("Open goal no. ~D", ginfo.goalno)
  lformat("~A ~A", ty, str) 
}

/**
 * Short label for a premise node: the lemma name, the spec lemma name or the goal number.
 * make_pt_seq also derives the node width from it.
 */
def pp_prem_info(preminfo : Goalinfo) : String = 
if (preminfo==null) ""
else {
val gt = preminfo.goaltype
val gti = preminfo.goaltypeinfo

if (gt==Lemmagoaltype || gti.localsimptypeinfop
    || gti.localforwardtypeinfop || gti.localelimtypeinfop) {
  if (gti.prooflemmagoaltypeinfop) ""
  else gti.thelemmagtinfo}
else if (gt==Speclemmagoaltype) {
  if (!gti.pllemmagoaltypeinfop) "pl lemma"
  else gti.pllemmagtiname}
else lformat("~D", preminfo.goalno)}

/**
 * Follows the last child down to a leaf. Premise numbers are counted left to right and
 * cumulatively, so that leaf's number is the largest in the subtree. Returns -1 only for a null
 * node.
 */
def maxpremno(tree : PTNode) : Int =
{
var t = tree
var subs : List[PTNode] = null
while(t!=null)
 {subs = t.sub_t
  if (subs==null || subs.isEmpty) return t.premno
  else t = subs.last}
-1
}

/**
 * Number of rule steps on the longest branch; a lone sequent has height 0.
 */
def tree_height(tree : PTTree) : Int = 
if (tree.seqp) 0
else (0 /: tree.subtr) ((x : Int, tr : PTTree) => math.max(x,1 + tree_height(tr)))

/**
 * Returns the levels of the tallest branch counting its leaf, then the largest of all other child
 * heights and child second heights plus one, then the child indices leading to the tallest branch.
 * For example, children giving (3,0,_) and (2,1,_) form the list [3,0,2,1]; one 3 is removed, so
 * the result is (4,3,path).
 */
def tree_height2(tree : PTTree) : (Int,Int,List[Int]) =
{
 if (tree.seqp) (1,0,Nil)
 else {
	val subres = tree.subtr.map(tree_height2)
val	 mhs= for (j <- subres) yield j._1
val	 m = maxlist(mhs)
/**
 * The path continues only when the position is non-zero; the same value also selects the child
 * through basicfuns.get.
 */
val	 mp = primitive.position(m, mhs)
val	 pos = if (mp!=0) mp else 0 
	 val res = primitive.mapcan((x:(Int,Int,List[Int]))=>List(x._1, x._2), subres)
val	 n = maxlist(remove_equal_once(res,m))
(m + 1, if (n==0) 0 else n+1, if (pos!=0) pos :: basicfuns.get(mp,subres)._3 else Nil)
}
}

  // Maximum of a list, starting from 0, so an empty or all-negative list gives 0.
  def maxlist(li: List[Int]) = (0 /: li) (scala.math.max(_,_))

  // Drops only the first element equal to a; the list is returned unchanged when nothing matches.
  def remove_equal_once [A](x: List[A], a : A):List[A] =
    if (x == Nil) x
  else
    if (a == x.head) x.tail
  else x.head::remove_equal_once(x.tail, a)


  // Pixel width for x columns plus one gap and half a node. For example, x 3, node 20 and gap 10
  // give 90 + 10 + 10 = 110.
  def compute_winwidth (x: Int, nodewidth: Int, distwidth: Int) : Int=
    x * (nodewidth + distwidth) + distwidth + (nodewidth+1)/2


  // Same rule for rows. For example, y 4, node 30 and gap 20 give 200 + 20 + 15 = 235.
  def compute_winheight (y: Int, nodeheight: Int, distheight: Int) : Int=
    y * (nodeheight + distheight) + distheight + (nodeheight+1)/2

  // Computes the window size from params.relx and rely and the current painttree_basic sizes. It
  // copies those sizes into params so later repaints use them, and stores the result in
  // params.windowsize. The gap sizes double as the x and y margins in the returned tuple.
  def get_init_size (params : PTParams, addborder : Boolean) : (Int, Int, Int, Int) = {
    val wi = compute_winwidth(
      params.relx,
      painttree_basic._node_width_,
      painttree_basic._dist_width_)
    val hei = compute_winheight(
      params.rely,
      painttree_basic._node_height_,
      painttree_basic._dist_height_)
    val max_width = params.maxwinwidth
    val max_height = params.maxwinheight
    val min_width = params.minwinwidth
    val min_height = params.minwinheight
    val minfactor = params.minfactor
    val maxfactor = params.maxfactor

  params.nodewidth = painttree_basic._node_width_
  params.nodeheight = painttree_basic._node_height_
  params.distwidth = painttree_basic._dist_width_
  params.distheight = painttree_basic._dist_height_

    params.xmapborder = painttree_basic.floor(painttree_basic._node_width_, 4)
    params.ymapborder = painttree_basic.floor(painttree_basic._node_height_, 4)
  params.linewidth = painttree_basic._line_width_

  params.windowsize = (wi,hei,painttree_basic._dist_width_,painttree_basic._dist_height_)
	params.windowsize
}

  // The relative x is scaled by node plus gap and halved; then a quarter node (half in LaTeX mode)
  // and the margin are added. For example, rel_x 4, node 20, gap 10 and margin 10 give 120/2 + 5 +
  // 10 = 75.
  def abs_x (rel_x: Int, offset: Int) : Int=
  painttree_basic.floor(rel_x * _nw_plus_dw_, 2) +
  (if (painttree_basic._latex_) _nw2_ else _nw4_)+ offset

  // Reversed layout measures from the window bottom, so depth 0 lies lowest. For example, height
  // 300, margin 20, node 30, gap 20, depth 2, not LaTeX: 300 - (20 + 30 + 7 + 100) = 143.
  // Top-down, y is depth times row height plus the quarter node and the margin.
  def abs_y (rel_y: Int, offset: Int, height: Int) : Int=
    if (_rev_)
      height - (offset + _nh_ 
		  + (if (painttree_basic._latex_) _nh2_ else _nh4_) + rel_y * _nh_plus_dh_)
    else
      rel_y * _nh_plus_dh_ +
      (if (painttree_basic._latex_) _nh2_ else _nh4_) + offset

  // Turns a laid-out PTNode tree into a TreeData message. It sets the drawing sizes, assigns pixel
  // coordinates (which widens the changed range), picks the selection from the new position list,
  // and collects nodes, lines and arrows. With reuse the message is an update carrying the changed
  // goal range and the change in goal count; otherwise it begins a window.
  def paint_maptree (tree         : PTNode,
		     id           : Int,
		     win_size     : (Int, Int, Int, Int),
		     params       : PTParams,
		     supp         : PTSupport,
		     title        : String,
		     proof        : Boolean,
		     first_changed_node_goalno  : Int,
		     wait_mode    : Boolean,
		     dont_open_window  : Boolean,
		     real_tree    : PTTree,
		     ginfos       : List[Goalinfo],
		     curpremno    : Int) = 
  {
  val win_width = win_size._1
  val win_height = win_size._2
  val x_offset = win_size._3 
  val y_offset = win_size._4

  init_paintvars (
    params.nodewidth,
    params.nodeheight,
    params.distwidth,
    params.distheight,
    params.linewidth,
    params.reverse,
    params.latex)

  // The resend range starts with just the first changed node; compute_abs_values widens it.
  _last_changed_node_goalno_ = first_changed_node_goalno

  compute_abs_values (tree, win_height, x_offset, y_offset, supp);
  // The first position entry whose node is flagged displayed becomes the selection (lastpos); if
  // there is none, nothing is selected.
  val lastposopt = supp.poslist.find(_._3.displayed);
  supp.lastpos = if (lastposopt.isEmpty) null else lastposopt.get;
  val maxy = tree.aby

  val update = proof && _reuse_this_proof_;

  val tinfo  = new PTTreeinfo(id, params, supp, 
			  real_tree, ginfos, 
			  curpremno, 
			  _curpremno_x_, _curpremno_y_, 
			  _abbrev_, _symbexec_, 
			  wait_mode, 
			  _current_, false, true)

 // _goal_no_ - _old_goal_no_ tells the receiver by how much the goal count grew or shrank.
 val treedata = new TreeData(_current_, tree.closed, id, win_width, win_height, maxy,_curpremno_x_,_curpremno_y_, 
			      _params_.linewidth, title, tinfo, 
			      if (update) new TreeDataUpdate(first_changed_node_goalno,_last_changed_node_goalno_,_goal_no_ - _old_goal_no_)
	           else new TreeDataBegin(dont_open_window,painttree_basic._color_list_));

  add_lines_nodes_tree(treedata, tree, tree, x_offset, y_offset, params)

  if(debug) Predef.println("paint_maptree:(supp.lastpos == null) = " + (supp.lastpos == null).toString)
    if (supp.lastpos==null) treedata.rectangle = null
    else treedata.rectangle = compute_rectangle(id, (supp.lastpos._1, supp.lastpos._2), _nw_, _nh_, _dw_, _dh_)
    treedata.dowait = wait_mode
		       treedata.focus_x=_curpremno_x_;treedata.focus_y=_curpremno_y_
    treedata
}

def compute_abs_values (tree: PTNode,
			height : Int,
			x_offset : Int,
			y_offset : Int,
			supp     : PTSupport) : Unit = 
  compute_abs_values(tree, height, x_offset, y_offset,supp,false)

/**
 * Assigns pixel coordinates depth first, children before their parent, and prepends every
 * processed node to the position list. Reused nodes that cannot have moved are skipped together
 * with their subtrees. In the same pass it looks for the focus node.
 */
def compute_abs_values (tree: PTNode,
			height : Int,
			x_offset : Int,
			y_offset : Int,
			supp     : PTSupport,
			recursing: Boolean) : Unit = 
{
// Everything except a reused node is recomputed; a height change moves every node in reversed
// layout.
if (!_reuse_this_proof_ || !tree.unchanged || _height_changed_)
  {val x = abs_x(tree.x, x_offset)
   val y = abs_y(tree.y, y_offset, height)
   val p_no = tree.p_goalno

   //IMPORTANT: don't just take the goalno of the changed node itself,
   //as there may be an arrow to an old node (therefore the check for
   //a new x- value)
   if (p_no > _last_changed_node_goalno_ 
       && (tree.displayed_data_changed 
	   || x!=tree.abx))
       // The range end follows the highest goal number whose drawing data or x position changed.
       _last_changed_node_goalno_ = p_no;

   tree.abx = x;
   tree.aby = y;
   tree.sub_t.foreach ( (x: PTNode) => 
			         compute_abs_values (x, height, x_offset, y_offset, supp, true))
   // Children are prepended before their parent, which yields the root-first, descending goal
   // number order that the position list relies on.
   supp.poslist = (tree.abx,tree.aby,tree)::supp.poslist;

   //Note: looking_for_curpremno_abs_coords will be reset 
   //to true in init_paint_tree.
   if ((_collapse_pnode_ == null||(_collapse_pnode_ eq tree)) && 
       _looking_for_curpremno_abs_coords_ &&     
       (tree.premno == _curpremno_ || (_collapse_pnode_ eq tree) ||
		    tree.collapsed && 
                    _curpremno_ <= maxpremno(tree) ||
	!recursing)
       ) {     
     // The focus is the node's horizontal centre and half a node up, or down in reversed layout. A
     // match below the root ends the search. The root, reached last, serves only when nothing
     // below matched. While _collapse_pnode_ is set, only that node can become the focus.
     _curpremno_x_ = tree.abx + _nw2_;
     _curpremno_y_ = tree.aby + (if (_rev_) _nh2_ else -_nh2_);
     _looking_for_curpremno_abs_coords_ = !recursing //purely for reasons of efficiency.
   }}
}

/**
 * Emits node boxes, labels, parent-child lines and lemma arrows for a subtree into treedata,
 * children first. With reuse, unchanged subtrees are skipped and only nodes up to the end of the
 * changed range are emitted again. Arrow ends are resolved lazily against completetree, the root,
 * and each arrow is registered on its target's arrowsources so the target can draw it later.
 */
def add_lines_nodes_tree (treedata : TreeData, tree : PTNode, 
			  completetree : PTNode,
			  x_offset : Int,
			  y_offset : Int,
			  params : PTParams) : Unit = 
{
  if (debug) Predef.println("compute_lines_nodes_tree");
  if (!(tree.unchanged && _reuse_this_proof_)) {

    val subtrees = tree.sub_t
    val x = tree.abx
    val y = tree.aby
    val nodeno = tree.p_goalno
    val arrowdata = tree.arrowdata

  subtrees.foreach ( (subtr : PTNode) => 
		  add_lines_nodes_tree(treedata, subtr, completetree, x_offset, 
				       y_offset, params));
  // A changed node numbered after the resend range has neither new drawing data nor a new x, so it
  // is not emitted again.
  if (!_reuse_this_proof_ || nodeno <= _last_changed_node_goalno_) {

    // add_node emits nothing for a form it does not know.
    painttree.add_node(treedata, nodeno, tree.p_seqno, x, y, tree.nodeform, tree.nodecolor, tree.comment);

  // Labels: the goal info text above the node, the short rule comment beside it, and optionally
  // the sequent number beside it.
  if (params.show_lemma_names == true)
    painttree.add_text_above_node(treedata, nodeno, x, y, tree.text) ;
  if (params.textnext == true)
    painttree.add_text_next_to_node(treedata, nodeno, x, y, painttree.get_short_comment(tree, params));
  if (params.number_nodes)
    painttree.add_text_next_to_node(treedata, nodeno, x, y,
			     tree.p_seqno.toString()) ;


	  // Default sources: an induction hypothesis arrow starts at this node and a proof lemma arrow
	  // at its first child. Any other type prints a message and uses this node.
	  if (arrowdata!=null)
	  {if (arrowdata.source==null)
	   arrowdata.source = 
	   if (arrowdata.indhyparrowp) tree
	   else if (arrowdata.plemarrowp) subtrees.head
	   else {Predef.println("Unexpected case for arrow-type: ~A.",arrowdata.artyp)
		 tree}
	   //This node has finished all its subnodes so all coordinates have
	   //been computed already and have been correctly offset in to
	   //window coordinates.
	   if (arrowdata.target==null)
	   {val target0 = treepath_get_node(arrowdata.targetpath, completetree)
	    if (target0!=null)
	    {arrowdata.target = target0;
	     target0.arrowsources = tree::(target0.arrowsources);}}
	   val target = arrowdata.target
	   val source = arrowdata.source
	   if (target!=null && source!=null)
	      {if (target.collapsed) arrowdata.target = null
	   // A collapsed target only loses its cached node, while a collapsed source drops the whole
	   // arrow together with its registration.
	   if (source.collapsed) {arrowdata.source = null;
				  tree.arrowdata = null;
				  remove_from_arrowsources (tree,target)}
	   if (!target.collapsed && !source.collapsed)
       // The end points are the nodes' coordinates shifted vertically by half a node width: down
       // in reversed layout, up otherwise.
       painttree.add_proof_lemma_line(treedata, source.p_goalno, target.p_goalno,
			       source.abx,
			       if (_rev_) source.aby + _nw2_
			       else source.aby - _nw2_ ,
			       target.abx,
			       if (_rev_) target.aby + _nw2_
			       else target.aby - _nw2_, arrowdata.color) } }

  // During reuse, arrows into this emitted node from sources outside the changed range are drawn
  // here, because those sources are not visited in this pass.
  if (_reuse_this_proof_ && !tree.collapsed)
  tree.arrowsources.foreach (
   (src:PTNode)=>
  {val source = src.arrowdata.source
   //A node without set arrow-source can occur here.
   val source_no = source match { case null => 
    { Predef.println("During reuse of proof lemmas: found a node (node number " + src.p_seqno + ")\n" + 
                     "\t\t\t\t      without set arrow-source. Using the node itself as source.");
      src.p_goalno}
    case _ => source.p_goalno};
   if (source!=null && !source.collapsed &&
   (_first_changed_node_goalno_ > source_no 
    || source_no > _last_changed_node_goalno_))
    painttree.add_proof_lemma_line(treedata, source_no, nodeno, source.abx,
			    if (_rev_) source.aby + _nw2_
			    else source.aby - _nw2_,
			    x,
			    if (_rev_) y + _nw2_
			    else y - _nw2_,src.arrowdata.color)})}

  // Parent-child lines are considered even when the node itself was not emitted; add_node_lines
  // filters them.
  add_node_lines (treedata, tree, subtrees,tree.edgecolors)
 }
 if(debug) Predef.println("end draw_lines_nodes_tree")
}

/* Function treepath_get_node
     Returns the node of the 'completetree' mentioned in the treepath /
     null if the node is not in the displayed area. 
 */
def treepath_get_node(tpath : List[Int], tree : PTNode) : PTNode = {
  var t = tree
  var p = tpath;
  // Each step matches the last element of a child's tree position. Descent stops at a collapsed
  // node, which is returned only when the path ends exactly there.
  while (p!=Nil && t!=null && !t.collapsed) {
    val cartpath = p.head;
  val subtrbag = t.sub_t.find((tnod:PTNode)=>cartpath==tnod.treepos.last)
  if(subtrbag.isEmpty) t=null
  else { t = subtrbag.get
	     p = p.tail}}
  if (p==Nil) t
  else null}

  def add_proof_lemma_line(td: TreeData, src_no:Int, trg_no:Int,
			    src_x0 : Int, src_y : Int,
			    trg_x0 : Int, trg_y : Int, color : Int) : Unit = 
  {
   if (debug)
      Predef.println("draw_proof_lemma_line");
    /* + offset needed for aesthetically nicer drawing. The
     * branches that are being referred to should always
     * end up to the right. */
    val x_plus_nw = src_x0 + _nw_
    // The line starts at the source's right edge when the target lies at least a node width to the
    // right, and ends at the target's right edge when the target lies left of the start. For
    // example, with source x 100 and node width 20, a target at 150 gives a line from 120 to 150,
    // and a target at 50 gives one from 100 to 70.
    val src_x = if (trg_x0 >= x_plus_nw) x_plus_nw else src_x0 
    val trg_x = if (trg_x0 < src_x) trg_x0 + _nw_ else trg_x0
    td.linelist += new LineData(src_no,trg_no,true,src_x,src_y,trg_x,trg_y,color)
  }

  // Skipped for null or empty text. In reversed layout the text goes at the node's own y with x
  // moved right by a node height; otherwise it goes one and a half node heights below y.
  def add_text_above_node(td: TreeData, nodeno: Int, x: Int, y: Int, text: String) : Unit = 
     if (text!=null && text!="")
     td.addTextAboveNode(nodeno,if (_rev_) x + _nh_ else x,if (_rev_) y else y + painttree_basic.floor(3 * _nh_,2),text)
  
  // Placed 3 pixels right of the node and 2 pixels above y plus the node height; empty text is
  // skipped.
  def add_text_next_to_node(td: TreeData, nodeno: Int, x: Int, y: Int, text : String) = 
   if (text!=null && text!="")
    td.addTextNextToNode(nodeno,3 + x + _nw_  , y + _nh_ - 2,text)
   else ()

    // Draws text straight into the window through dialog_fct instead of into a TreeData message;
    // the rule marks use it.
    def draw_text_right_to_node(id: Int, x: Int, y: Int,
			 node_width: Int, node_height: Int, text: String) : Unit = 
      if (text!=null && text!="")
	dialog_fct.c_draw_string(id,
		      x + node_width + 3,
		      y + painttree_basic.floor(node_height, 2) + 5,
		      text)

	    // Finds the node by tree position in the stored position list and draws the text beside
	    // it. An unknown id yields an empty string, otherwise unit.
	    def ppl_draw_text_right_to_node(id: Int, treepath: List[Int], text: String) = {
	      val treeinfobag = find_treeinfo_bag(id);
  if (treeinfobag.isEmpty) ""
  else {val treeinfo = treeinfobag.get

	      val params = treeinfo.params
	     val supp = treeinfo.support
	      val posses = supp.poslist
	      val res = posses.find((sp:(Int,Int,PTNode))=>treepath == sp._3.treepos)
	      if (res.isEmpty) ()
	      else { draw_text_right_to_node(id, res.get._1, res.get._2,
					     params.nodewidth, params.nodeheight, text);
		     ();}}}

  // Maps the node form to the letter sent to the dialog: C and c for closed and open nodes, Q and
  // q for the collapsed variants, and other letters for the fta gate and event forms. Any other
  // form adds nothing.
  def add_node (treedata: TreeData, nodeno: Int, seqno: Int, x: Int, y: Int, 
                nodeform: String, color: Int, comment: String) : Unit = 
  {
    if (debug) Predef.println("draw_node" + nodeno.toString )
nodeform match {
     // The cases compare by equality against painttree_basic's form constants.
     case painttree_basic._default_nodeform_ =>  add_closed_node(treedata,nodeno,seqno,x,y,color,comment)
  case painttree_basic._open_premise_form_   => add_open_prem_node(treedata,nodeno,seqno,x,y,color,comment)
  case painttree_basic._collapsed_interactive_step_form_  =>  add_open_collapsed_prem_node(treedata,nodeno,seqno,x,y,color,comment)
  case painttree_basic._default_collapsed_nodeform_ => add_closed_collapsed_node(treedata,nodeno,seqno,x,y,color,comment)
  case painttree_basic._fta_gate_acand_ =>  add_fta_node(treedata,nodeno,seqno,x,y,color, 'A')
  case painttree_basic._fta_gate_scand_ =>  add_fta_node(treedata,nodeno,seqno,x,y,color, 'S')
  case painttree_basic._fta_gate_dand_ =>   add_fta_node(treedata,nodeno,seqno,x,y,color, 'a')
  case painttree_basic._fta_gate_cor_ =>    add_fta_node(treedata,nodeno,seqno,x,y,color, 'O')
  case painttree_basic._fta_gate_dor_ =>    add_fta_node(treedata,nodeno,seqno,x,y,color, 'o')
  case painttree_basic._fta_gate_cinhibit_ =>add_fta_node(treedata,nodeno,seqno,x,y,color,'H')
  case painttree_basic._fta_gate_dinhibit_ =>add_fta_node(treedata,nodeno,seqno,x,y,color,'h')
  case painttree_basic._fta_event_basic_ => add_fta_node(treedata,nodeno,seqno,x,y,color,'e')
  case painttree_basic._fta_event_intermediate_ => add_fta_node(treedata,nodeno,seqno,x,y,color,'m')
  case painttree_basic._fta_event_undev_ => add_fta_node(treedata,nodeno,seqno,x,y,color,'E')
  case _ => }}

  // fta nodes use the global painttree_basic node size instead of the cached one and carry an
  // empty comment.
  def add_fta_node (treedata: TreeData, nodeno:Int, seqno: Int, x: Int, y: Int, color: Int, ftatyp: Char) : Unit = 
    treedata.nodelist += new NodeData(nodeno,seqno,x,y,painttree_basic._node_width_,painttree_basic._node_height_,color,"" , ftatyp)
  
def add_open_prem_node(treedata: TreeData, nodeno:Int, seqno: Int, x: Int, y: Int, color: Int, comment:String) : Unit = {
treedata.nodelist += (if (painttree_basic._latex_)
   new NodeData(nodeno,seqno,x,y,_nw_,_nh_,color,comment, 'c')
else new NodeData(nodeno,seqno,x + _lw2_,
				  y + _lw2_,
				  _nw_ - _lw_,_nh_ - _lw_,color,comment,'c')) }
def add_closed_node(treedata: TreeData,nodeno:Int,seqno: Int, x: Int, y: Int, color: Int, comment:String) : Unit = 
  treedata.nodelist +=
    new NodeData(nodeno,seqno,x,y,_nw_,_nh_,color,comment,'C')

def add_open_collapsed_prem_node(treedata:TreeData,nodeno:Int,seqno:Int, x: Int, y: Int, color: Int, comment:String) : Unit = 
treedata.nodelist += (if (painttree_basic._latex_)
   new NodeData(nodeno,seqno,x,y,_nw_,_nh_,color,comment,'q')
else new NodeData(nodeno,seqno,x + _lw2_,
				  y + _lw2_,
				  _nw_ - _lw_,_nh_ - _lw_,color,comment,'q'))

def add_closed_collapsed_node(treedata: TreeData,nodeno:Int,seqno: Int, x: Int, y: Int, color: Int, comment:String) : Unit = {
  treedata.nodelist +=
    new NodeData(nodeno,seqno,x,y,_nw_,_nh_,color,comment,'Q')
  }

  // One line per child, paired in order with a color from edgecolors. During reuse, a line from a
  // parent beyond the changed range to a child outside that range is skipped. Reversed: from 2
  // pixels past the parent's y to the child's y plus node height minus half the line width.
  // Top-down: from the parent's y plus node height (half in LaTeX) to the child's y.
  def add_node_lines (treedata:TreeData,tree : PTNode, subtrees : List[PTNode],
                      colors:List[Int]) = 
  if (subtrees==Nil) ()
  else { val x = tree.abx
	     val y = tree.aby
	     val x_plus_half_nw = x + _nw2_;
	     val y_plus_2 = y + 2;
	     val src_p_no = tree.p_goalno
	     if (_rev_){
		   val nh_minus_half_lw = _nh_ - _lw2_;
		  primitive.mapcar2((subtree: PTNode,color:Int) =>
		 if (_reuse_this_proof_ 
		     && src_p_no > _last_changed_node_goalno_
		     && (subtree.p_goalno < _first_changed_node_goalno_ ||
			 subtree.p_goalno > _last_changed_node_goalno_)) ()
		 else treedata.linelist += new LineData(tree.p_goalno,subtree.p_goalno,false,x_plus_half_nw,y_plus_2,subtree.abx + _nw2_,subtree.aby + nh_minus_half_lw,color),
                 subtrees,colors)}
	     else {
	       val y_plus_node_height = y + (if (painttree_basic._latex_) _nh2_ else _nh_);
	      primitive.mapcar2((subtree: PTNode,color:Int) =>
		   if (_reuse_this_proof_ 
		       && src_p_no > _last_changed_node_goalno_
		       && (subtree.p_goalno < _first_changed_node_goalno_ ||
			   subtree.p_goalno > _last_changed_node_goalno_)) ()
		   else treedata.linelist += new LineData(tree.p_goalno,subtree.p_goalno,false,if (painttree_basic._latex_) x else x_plus_half_nw,y_plus_node_height,
							if (painttree_basic._latex_) 
							  subtree.abx 
							else subtree.abx + _nw2_,
							if(painttree_basic._latex_) subtree.aby - _nh2_ 
							else subtree.aby + _lw2_,color),
                                subtrees,colors)}}

	// Searches the given subtrees left to right for the leaf whose premise number is
	// _premno_to_find_, returning the first hit or null.
	def get_abs_coords_for_premno (treelist : List[PTNode]) : PTNode =   
          if (treelist==Nil) null
	  else {val resfst = get_abs_coords_for_premno (treelist.head)
	        if (resfst!=null) resfst
	        else get_abs_coords_for_premno (treelist.tail)}

               /* get_abs_coords_for_premno
                  doesn't compute the absolute coordinates, just traverses
                  through the nodes and reads off the already computed absolute coordinates.
                */
	def get_abs_coords_for_premno(tree : PTNode) : PTNode =
	  // Only nodes without children are tested, so a collapsed node matches only on its own
	  // premise number.
	  if (tree.sub_t==Nil){
	     if (tree.premno==_premno_to_find_) tree
             else         	       null
	   } else get_abs_coords_for_premno (tree.sub_t)

	// Pixel focus point of the leaf for a premise number in a stored layout, centred the same way
	// as in compute_abs_values. Returns null when the id, support, nodes or leaf is missing.
	def focus_proof_tree (id: Int, premno: Int) = {
	  val tree = painttree.find_treeinfo_bag(id)
	  if (tree.isEmpty) null
	  else {val supp = tree.get.support;
		if (supp==null) null
		else {val nodes = supp.nodes
	      val params = tree.get.params;
					      if (nodes==null) null
	      else {_premno_to_find_ = premno; 
		    val node = get_abs_coords_for_premno(nodes);
		    if (node==null) null
		    else (node.abx+painttree_basic.floor(params.nodewidth,2),
			  node.aby+(if (params.reverse) painttree_basic.floor(params.nodeheight,2)
							 else -painttree_basic.floor(params.nodeheight,2)))
		}}}}

  // Validation tree of the selected node's proof tree, or null when nothing is selected.
  def has_validation_on_support_lastpos_slp(slp : (Int,Int,PTNode)) : PTTree = 
    if (slp==null) null 
   else slp._3.real_tree.valtree
   
   def has_validation_on_support_lastpos (id: Int) : PTTree = {
     val treeinfobag = find_treeinfo_bag(id)
     if (treeinfobag.isEmpty) null
   else {val info = treeinfobag.get;
	  val supp = info.support;
	  val slp = supp.lastpos;
	  has_validation_on_support_lastpos_slp (slp)
	 }}

  // Opens the selected node's validation tree in a new window; returns 0 when there is none.
  def print_validation(id: Int) : Int = 
    {val vali = has_validation_on_support_lastpos (id)
     if (vali==null) 0
     else paint_a_tree (vali, " Validation ")}

  def self_printing_sequent(concl : Any) : Boolean = false

var sy_sequent_line_length =  70

var pp_tree_abbreviation_mode  = false

  // Sets the global line length and abbreviation mode before printing, so later printing is
  // affected too. For a local declaration or induction premise, the used declaration or principle
  // is printed. For a well-founded predicate, a typed line is printed without a context tree.
  // Otherwise the conclusion is printed, truncated to the maximum line count. Trailing newlines
  // are trimmed.
  def pp_sequent(real: PTTree, params: PTParams, gi : Goalinfo) : (String, ContextNode) = 
  {
   prettyprint.pp_line_length = sy_sequent_line_length
   pp_tree_abbreviation_mode = true;
   var c_tree : ContextNode = null
    val str0 = (
    if (gi==null) "" 
    else {val gti = gi.goaltypeinfo
	  val strx = (
	   if (gti.localdecltypeinfop) 
	    {val pe = prettyprint.xpp_trunc (gti.theuseddecl, 0, painttree_basic._max_sequent_lines_, true);
	     c_tree = pe.ctxt.ctxttree
	     pe.out.toString}
	   else if (gti.localgentypeinfop) 
	    {val pe = prettyprint.xpp_trunc (gti.theusedgen, 0, painttree_basic._max_sequent_lines_, true);
	     c_tree = pe.ctxt.ctxttree
             pe.out.toString}
	   else if (gti.locallessprdtypeinfop)
	     prettyprint.xformat("~A : ",
				 List(gti.theusedlessprd)) +
	       prettyprint.xformat("~{~A~^ \u00d7 ~} well-founded", List(gti.theusedlessprd.typ.typelist))
	   else "")
	 if (strx=="") strx else stringfuns.string_right_trim("\n", strx);})
    if (gi!=null && str0!="") (str0, c_tree)
    else 
     {val pe = prettyprint.xpp_trunc (real.concl, 0, painttree_basic._max_sequent_lines_, true)
      c_tree = pe.ctxt.ctxttree
      (stringfuns.string_right_trim("\n", pe.out.toString), c_tree);}
   }

   // Selection frame around a node. On each side the margin is the smaller of half the gap and a
   // quarter of the node. For example, node 20 and gap 10 give a margin of 5, so the frame is 30
   // wide and starts 5 left of the node.
   def compute_rectangle (id: Int, pos: (Int, Int), wi: Int, hei: Int, distwi: Int, disthei: Int) : RectangleData = {
   val wi1 = math.min(painttree_basic.floor(distwi, 2), painttree_basic.floor(wi, 4))
   val hei1 = math.min(painttree_basic.floor(disthei, 2), painttree_basic.floor(hei, 4))
   val x = pos._1 - wi1
   val y = pos._2 - hei1
   val ss = wi + 2*wi1
   val tt = hei + 2*hei1
   new RectangleData(id,x,y,ss,tt)
   }

   // A rule comment takes the color of the first rule-color entry that lists its rule name. Other
   // comments and unlisted rules use the default color.
   def get_node_color(comment : Comment) : Int = 
     if (comment.cosicommentp) 
	 {val rule = comment.comhist.histrulename
val rulecolor = painttree_basic._rulename_color_list_.find((x:(Int,List[String]))=>x._2.contains(rule))
if (rulecolor.isEmpty) painttree_basic._default_color_
else rulecolor.get._1}
	 else painttree_basic._default_color_

        // Always null, so an inner node that is not collapsed gets no label text.
        def get_node_text (comment : Comment) : String  = null

    // Steps from the Interactive heuristic get their own form, with a collapsed variant. All other
    // nodes use the default form or its collapsed variant.
    def get_node_form(comment : Comment, collapsed : Boolean) : String = 
       if (comment.cosicommentp)
	 if (comment.comhist.histheuname=="Interactive")
	   if (collapsed) painttree_basic._collapsed_interactive_step_form_
	   else painttree_basic._interactive_step_form_
	 else 
	   if (collapsed) painttree_basic._default_collapsed_nodeform_
	   else painttree_basic._default_nodeform_
       else 
	   if (collapsed) painttree_basic._default_collapsed_nodeform_
	   else painttree_basic._default_nodeform_

 def conc(strs : List[String]) : String = if (strs.isEmpty) "" else (strs.head + conc(strs.tail))

  // Applies f to the node and then to every descendant, in pre-order.
  def map_pnode_tree(f : (PTNode) => Unit, pnode : PTNode) : Unit = 
   {f(pnode);
    pnode.sub_t.foreach(x=>map_pnode_tree(f,x))}

  // Toggles the selected node. An expanded node with children is collapsed, with it and all its
  // descendants marked; a collapsed node is expanded. _collapse_pnode_ is set only during the new
  // layout, so make_pt reuses nodes numbered before it and the focus lands on it. Nodes without
  // children and trees without a selection are ignored.
  def tree_collapse(id : Int) : Unit =
   {val treeinfobag = find_treeinfo_bag(id);
    if (!treeinfobag.isEmpty) {val treeinfo = treeinfobag.get
  val supp = treeinfo.support
	  val pos = supp.lastpos
	  if (!(pos==null))
	  {val pnode = pos._3
	   if (!pnode.collapsed)
	   {val list = pnode.sub_t
	    if (list!=Nil) 
	    {map_pnode_tree(_.set_collapsed(), pnode)
             _collapse_pnode_ = pnode;
             _collapsed_processed_ = false;
	    redraw_and_paint_tree(treeinfo);
	    _collapse_pnode_ = null}}
	   else if (pnode.collapsed)
	     {pnode.set_expanded()
	      _collapse_pnode_ = pnode;
	      _collapsed_processed_ = false;
	      redraw_and_paint_tree(treeinfo);
	      _collapse_pnode_ = null}
	  }}}

   // The same toggle for symbolic execution chains, using the collapsed_symbexec marks.
   def tree_collapse_symbexec(id : Int) : Unit =
   {val treeinfobag = find_treeinfo_bag(id);
    if (!treeinfobag.isEmpty) {val treeinfo = treeinfobag.get
  val supp = treeinfo.support
	  val pos = supp.lastpos
	  if (!(pos==null))
	  {val pnode = pos._3
	   if (!pnode.collapsed_symbexec)
	   {val list = pnode.sub_t
	    if (list!=Nil) 
	    {map_pnode_tree(_.set_collapsed_symbexec(), pnode)
             _collapse_pnode_ = pnode;
             _collapsed_processed_ = false;
	    redraw_and_paint_tree(treeinfo);
	    _collapse_pnode_ = null}}
	   else if (pnode.collapsed_symbexec)
	     {pnode.set_expanded()
	      _collapse_pnode_ = pnode;
	      _collapsed_processed_ = false;
	      redraw_and_paint_tree(treeinfo);
	      _collapse_pnode_ = null}
	  }}}

  // Marks with a star the nodes of a stored tree whose rule appears in rules.
  def mark_rules_tree_id(rules : List[String], id : Int) : Unit = {
    val treeinfobag = find_treeinfo_bag(id);
    if (!treeinfobag.isEmpty) 
       {val info = treeinfobag.get; mark_rules_tree_pnode_params(rules, id, info.support.nodes, info.params);}}

  // Rule name of an inner proof node. A TL step whose argument has the [ints, [name, ...]] shape
  // is named by that embedded name. Sequents and comments other than rule comments give an empty
  // name.
  def tree_rule_name(tree : PTTree) : String = 
     if (!tree.seqp && tree.comment.cosicommentp) {
       val rulena = tree.comment.comhist.histrulename
       if (rulena!="TL") rulena
       else {val arg = tree.comment.comhist.histrulearg
	     if (!arg.rulearglistp) rulena
	     else {val argli = arg.therulearglist
		   if (argli.length != 2 || !argli(0).intsargp || !argli(1).rulearglistp) rulena
		   else {val argli2 = argli(1).therulearglist
			 if (argli2==List()|| !argli2.head.nameargp) rulena
			 else argli2.head.thenamearg}}}}
     else ""

  // Distinct rule names of all inner nodes, collected with an explicit work list instead of
  // recursion; sequents contribute nothing.
  def get_tree_rules(tree : PTTree) : List[String] =
  {var res : List[String] = Nil
   var todo : List[PTTree] = List(tree)
   while(todo!=Nil)
   {var tr = todo.head
    todo = todo.tail
    if (!tr.seqp)
    {res = primitive.adjoin(tree_rule_name(tr), res)
     todo = primitive.append(tr.subtr, todo)}}
   res}

 // Walks the laid-out nodes and draws '*' beside each node whose rule is selected, at its stored
 // pixel position. Folded parts have no nodes and so get no marks.
 def mark_rules_tree_pnode_params(rules : List[String], id : Int, ts : PTNode, params : PTParams) : Unit = 
    {if (rules.contains(tree_rule_name(ts.real_tree)))
      painttree.draw_text_right_to_node(id, ts.abx, ts.aby,
					params.nodewidth, params.nodeheight, "*");
     ts.sub_t.foreach(mark_rules_tree_pnode_params(rules,id,_,params))}

  // Offers every rule name of the proof, sorted, in a multi-select dialog and marks the chosen
  // ones. No dialog appears for a tree without rules.
  def select_and_mark_rules_tree(id : Int) : Unit = {
    val treeinfobag = find_treeinfo_bag(id);
    if (!treeinfobag.isEmpty) {
      val info = treeinfobag.get
    val params = info.params;
    val supp = info.support;
    val ts = supp.nodes;
    val tree = info.tree;
    val all_rules = primitive.gquicksort((x: String, y: String) => x < y, get_tree_rules(tree))
    val all_pairs = for (x <- all_rules) yield (x, x)
val sel_rules = 
     (if (all_rules==Nil) Nil
      else dialog_fct.select_set(false, "Select rules to mark.", all_pairs))
if (!sel_rules.isEmpty) mark_rules_tree_pnode_params(sel_rules, id, ts, params) }}

  // Full layout pass in the required order: reset the counters and reuse flags, build or refresh
  // the PTNode tree, compute subtree contours, then assign relative x positions. Afterwards
  // params.relx and rely hold the size in columns and levels, and _height_changed_ is raised when
  // the level count differs from the stored one.
  def paint_the_tree (tree         : PTTree,
		      params       : PTParams,
		      prem_ginfos  : List[Goalinfo],
		      stored_tree  : PTTreeinfo,
		      oldtree_node : PTNode,
		      old_tree_reusable  : Boolean,
		      curpremno    : Int,
		      redraw       : Boolean) : PTNode =
  {
    init_paint_tree(old_tree_reusable, prem_ginfos, stored_tree, curpremno, redraw);
    if (debug) Predef.println("Starting make_pt");
    val res0 = make_pt (tree, oldtree_node, Nil /*poslist*/, 0/*current_height*/,
			params);
    val res1 = setup (res0);
    if (debug) {Predef.println("res1.l_m = " + res1.l_m.toString); 
      Predef.println("res1.r_m = " + res1.r_m.toString);
      Predef.println("res1.x = " + res1.x.toString);
      if (res1.sub_t != Nil) {
	Predef.println("res1[1].l_m = " + (res1.sub_t.head).l_m.toString);
	Predef.println("res1[1].r_m = " + (res1.sub_t.head).r_m.toString);
	Predef.println("res1[1].x = " + (res1.sub_t.head).x.toString);
	val o1 = res1.sub_t.tail 
	  if (o1 != Nil) {
	    Predef.println("res1[2].l_m = " + (res1.sub_t.tail.head.l_m.toString));
	    Predef.println("res1[2].r_m = " + (res1.sub_t.tail.head.r_m.toString));
	    Predef.println("res1[2].x = " + res1.sub_t.tail.head.x.toString)}}}
    if (debug) Predef.println("Starting place")
    val res = place (res1);
    if (debug) Predef.println("Finished place")
    _rel_height_ = res.height
    /* from now on, _rel_width_ gives the distance between axis.*/
    _rel_width_ = painttree_basic.floor (2 * _rel_width_ + 1, 2);  
    // floor(2w+1, 2) equals w, so relx is half the widest x plus one. For example, a widest x of 9
    // gives relx 5, matching how abs_x halves relative x.
    params.relx = painttree_basic.floor(_rel_width_, 2) + 1;
    if (params.rely!=_rel_height_) {params.rely = _rel_height_ 
				    _height_changed_ = true;}
    res
  }

  // Counts up from i while both lists agree element by element. The result is the number of the
  // first differing premise, or one past the shorter list. For example, old [a, b, c] and new [a,
  // b, d] starting at 1 give 3; old [a, b] and new [a, b, c] also give 3.
  def first_different_goalinfo(oldginfos: List[Goalinfo], ginfos: List[Goalinfo], i:Int) : Int = {
   var o = oldginfos
   var g = ginfos
   var n = i
   while (!o.isEmpty && !g.isEmpty && o.head==g.head) {
     o = o.tail
     g = g.tail
     n = n + 1
   }
  n
}

/**
 * Resets all per-pass counters and flags; it must run before make_pt.
 */
def init_paint_tree(old_tree_reusable: Boolean, prem_ginfos: List[Goalinfo], stored_tree: PTTreeinfo, curpremno: Int, redraw:Boolean) : Unit = {
    val same =true; //decides whether the old focus coordinates are reused

    _rel_height_ = 0;
    _rel_width_ = 0;   /* in multiples of the distance of the axes */
    // The stored root's goal number is the old node count, because goal numbers are post-order and
    // the root comes last.
    _old_goal_no_ = if (stored_tree==null) 0 else stored_tree.support.nodes.p_goalno;
    _goal_no_ = 0;
    _seq_no_ = 0;
    _prem_no_ = 0;
    _first_changed_node_goalno_ = 0;
    // Reuse is attempted only if the global reuse option is on and the stored layout used the same
    // collapse settings.
    _still_unchanged_ = painttree_basic._reuse_old_proofs_ && old_tree_reusable
    _reuse_this_proof_ = _still_unchanged_

    _height_changed_ = false;
    _prem_ginfos_ = prem_ginfos;
    _old_prem_ginfos_ = if(stored_tree==null) Nil else stored_tree.ginfos
  _curpremno_ = curpremno; 
  // The old focus point is kept until compute_abs_values finds the new one.
  _curpremno_x_ = if (same && stored_tree != null) stored_tree.curpremno_x else 0; 
  _curpremno_y_ = if (same && stored_tree != null) stored_tree.curpremno_y else 0; 
  _looking_for_curpremno_abs_coords_ = true;
 _redraw_ = redraw
   _prem_ginfo_change_at_premno_ =
      first_different_goalinfo(_old_prem_ginfos_, _prem_ginfos_, 1)
 _expand_ = false;
}

/**
 * True when the nr premises after the current _prem_no_ all have goal infos and are closed,
 * checked from the last one backwards; zero premises count as closed. For example, _prem_no_ 2 and
 * nr 3 check premises 5, 4 and 3.
 */
def all_prems_closed(nr: Int, prem_ginfos: List[Goalinfo]) : Boolean = 
  nr==0 || (_prem_no_ + nr <= prem_ginfos.length && painttree_basic.is_closed_goal(basicfuns.get(_prem_no_ + nr,prem_ginfos)) &&
  all_prems_closed(nr - 1, prem_ginfos))

/**
 * Counts as a change: reuse being off, a missing old node, or any difference in form, color,
 * closed mark or text. compute_abs_values then widens the resend range to include this node.
 */
def displayed_data_change(oldtree_node : PTNode, form: String, color: Int,
                          close_mark: Boolean, text: String) : Boolean =
if (!_reuse_this_proof_ || oldtree_node == null
    || form!=oldtree_node.nodeform
    || color!=oldtree_node.nodecolor
    || close_mark!=oldtree_node.closed
    || text!=oldtree_node.text) true
else false

  // Builds or refreshes the lemma arrow of an inner node. Type 1 is for apply VD induction, with
  // the target path taken from the integer argument; type 2 is for insert proof lemma, with a tree
  // path argument. The old node's PTArrow is updated in place. Its cached source is cleared when
  // the rule history differs. If the path object differs (checked with eq), its target is also
  // cleared and the old target forgets this node.
  def arrowdata_for(tree : PTTree, oldnode: PTNode, params : PTParams) : PTArrow = 
{val com = tree.comment
 val comhist = if (com.cosicommentp) com.comhist else null
 val histrulename = if (comhist==null) null else comhist.histrulename
 val histruleargs =  if (comhist==null) null else comhist.histrulearg

 val apply_vd = comhist!=null && histrulename == "apply VD induction" &&
 histruleargs.vdinductionargp

 val insert_plem = comhist!=null && histrulename == "insert proof lemma"

 val arrowtype = if (apply_vd) 1 else if (insert_plem) 2 else 0
val hasarrow = apply_vd || insert_plem
 
 val old_arrowdata = if (oldnode==null) null else oldnode.arrowdata
 val oldhasarrow = !(old_arrowdata==null)

 val oldcomhist =
   if (oldnode!=null && comhist!=null && !oldnode.real_tree.seqp)
    {val oldcom = oldnode.real_tree.comment
     if (oldcom==null) null else oldcom.comhist}
   else null

 val tpath = 
  if (apply_vd) histruleargs.theints
  else if (insert_plem) histruleargs.thetreepath
  else Nil
val color =  
 if (histrulename=="apply VD induction") painttree_basic._apply_vd_line_color_ 
 else painttree_basic._proof_lemma_line_color_    
 
if (hasarrow && oldhasarrow) {
 if (tpath eq old_arrowdata.targetpath) 
 {old_arrowdata.artyp = arrowtype
  old_arrowdata.color = color
 //Only when the com-hists of the old and new trees
 //are not the same, the source needs to be recomputed.
  if (comhist != oldcomhist)
  old_arrowdata.source = null
  old_arrowdata}
  else {
   remove_from_arrowsources(oldnode, old_arrowdata.target)
   old_arrowdata.target = null
   old_arrowdata.targetpath = tpath;
   old_arrowdata.artyp =  arrowtype
   old_arrowdata.color = color;
   old_arrowdata.source = null
   old_arrowdata}
  }
else if (!hasarrow && oldhasarrow)
 {remove_from_arrowsources(oldnode, old_arrowdata.target)
  null}
else if (hasarrow && !oldhasarrow) 
 new PTArrow(tpath, null, null, arrowtype, color)
else null}

/**
 * Removes srcnode, compared by identity, from the target's list of arrow sources; a null target is
 * ignored.
 */
def remove_from_arrowsources(srcnode : PTNode, trgnode : PTNode) : Unit = 
      if (trgnode != null)
      trgnode.arrowsources = (destrfuns.delete_if((x:PTNode)=>x eq srcnode,
                                                    trgnode.arrowsources))

  // Unregisters the arrows of a node and all its descendants from their targets, children first,
  // before the subtree is dropped.
  def clear_subtrees_arrow_targets_sources(node : PTNode) : Unit = {
   node.sub_t.foreach(clear_subtrees_arrow_targets_sources)
   if (!(node.arrowdata==null))
	{val target = node.arrowdata.target
	 if (!(target==null)) remove_from_arrowsources(node, target)}}

/**
 * Comment text stored on a node: a text comment's string, or the comment's text, where 'normalize'
 * is shown as empty.
 */
def get_comment_from_tree(tree : PTTree) : String = 
if (tree.seqp) ""
else {val com = tree.comment
      if (com==null) ""
      else if (com.textp) com.string
      else com.comtext match 
      { case "normalize" => ""
        case s => s}}


  // True only for proof Tree nodes whose rule comment names one of the five listed heuristics.
  def done_by_symb_exec(tree : PTTree) : Boolean = {
  tree match 
    { case ttree if !ttree.isInstanceOf[Tree] => false
      case ttree if ttree.comment != null &&
	  ttree.comment.cosicommentp => 
      { val hist = ttree.comment.comhist
	if (hist!=null){
	 val heuname = hist.histheuname
	 if (heuname!=null){
	  heuname == "symbolic execution" ||
	  heuname == "simplifier" || heuname == "simplify" ||
	  heuname == "elimination" || heuname == "use patterns"}
	 else false}
	else false}
      case _ => false
    }}

/**
 * Follows a chain of single-child symbolic execution steps and returns the children below the
 * chain together with the number of folded levels. For example, subtree A (one child B) above B
 * (children C, D) gives ([C, D], 2). The list must not be empty.
 */
def collapse_symbolic_execution(subtrees : List[PTTree], params : PTParams) : (List[PTTree],Int) =
  { val subtree = subtrees.head
    if (done_by_symb_exec(subtree)) {
      val subsubtrees = subtree.subtr;
      if (subsubtrees.length==1) {
	val subtrees_cnt = collapse_symbolic_execution(subsubtrees, params)
	(subtrees_cnt._1,subtrees_cnt._2+1)}
      else (subsubtrees,1)
    } else (subtrees,0)}
  
  /* Returns a pair (local simplifier rules with their goalinfos, ignore flags for the subtrees).
     Premises that are local simplifier rules get no lines/nodes. */
def	divide_localsr_realsubtr(premno:Int, tree_list: List[PTTree], ginfos : List[Goalinfo])
	: (List[(Seq, Goalinfo)], List[Boolean]) =
  // premno is the zero-based index of the first tree's first premise, and each tree advances it by
  // its premise count, so only sequent leaves index ginfos. A leaf past the end of ginfos raises a
  // Usererror.
  if (tree_list.isEmpty) (Nil,Nil)
  else{var tree = tree_list.head
       val cdrres = divide_localsr_realsubtr(premno + tree.premno, tree_list.tail, ginfos)
       var cdrlocalsr = cdrres._1
       var cdrignores = cdrres._2
       if (tree.seqp && premno>=ginfos.length){
         throw Usererror(List("Error: More open goals than goalinfos in divide_localsr_realsubstr"))}
       if (tree.seqp && ginfos(premno).is_local_simprule)
	 ((tree.asInstanceOf[Seq],ginfos(premno))::cdrlocalsr, true::cdrignores)
       else (cdrlocalsr, false::cdrignores)}

/*create the PTnodes for the first instance or renumbers node-nos after expansion */
def make_pt (tree : PTTree,
                    oldtree_node : PTNode,
                    poslist: List[Int],
                    current_height : Int,
                    params : PTParams) : PTNode =
  // Reuse requires that no node has been built afresh yet. In redraw mode, an old node is reused
  // when its goal number is below the collapse node's. Otherwise the proof subtree must be the
  // same object and all of its premises must precede the first changed goal info. Leaves, the
  // pruning depth and inner nodes take the other branches.
  if (_still_unchanged_ && _reuse_this_proof_ && oldtree_node!=null &&
      (if (_redraw_) !(!_collapsed_processed_ &&
                       oldtree_node.p_goalno >= _collapse_pnode_.p_goalno)
       else ((tree eq oldtree_node.real_tree)
             && oldtree_node.premno < _prem_ginfo_change_at_premno_)))
    make_pt_reuse(tree, oldtree_node, poslist, current_height, params)
  else if (tree.seqp)
    make_pt_seq(tree, oldtree_node, poslist, current_height, params)
  else if (_params_.maxtreeheight!=0 && _params_.maxtreeheight==current_height)
    make_pt_maxheight(tree, oldtree_node, poslist, current_height, params)
  else make_pt_complex(tree, oldtree_node, poslist, current_height, params)

/**
 * Keeps the old node and its subtree exactly as they are. The goal counter jumps to the old node's
 * number, which is the largest in its subtree because goal numbers are post-order. The sequence
 * counter takes the old node's own number, and the premise counter skips the subtree's premises.
 */
def make_pt_reuse (tree : PTTree,
                   oldtree_node : PTNode,
                   poslist: List[Int],
                   current_height : Int,
                   params : PTParams) : PTNode =
  {
    oldtree_node.unchanged = true
    oldtree_node.has_unchanged_subtrees = true
    _goal_no_ = oldtree_node.p_goalno
    _seq_no_ = oldtree_node.p_seqno
    _prem_no_ = _prem_no_ + tree.premno
    oldtree_node
  }

/**
 * Makes the node for a premise leaf. The goal info for the new premise number decides the label,
 * color and closed mark, and the width grows with the label length. An old node object is
 * overwritten in place and loses its children, contours and arrows, so it keeps its place in the
 * parent's child list.
 */
def make_pt_seq (tree : PTTree,
                 oldtree_node : PTNode,
                 poslist: List[Int],
                 current_height : Int,
                 params : PTParams) : PTNode =
    {
      _goal_no_ = _goal_no_ + 1
      _seq_no_ = _seq_no_ + 1
      _prem_no_ = _prem_no_ + 1
      if (_still_unchanged_) {
        _still_unchanged_ = false
	 _first_changed_node_goalno_ = _goal_no_}

      val prem_info = if (_prem_no_ <= _prem_ginfos_.length) basicfuns.get(_prem_no_, _prem_ginfos_) else null
      val text  = pp_prem_info (prem_info)

      val comment = get_comment_from_tree(tree)
      val close_mark = painttree_basic.is_closed_goal(prem_info)

      val color = get_prem_color(close_mark, prem_info)
      val form  = painttree_basic._open_premise_form_

      // The label length widens the leaf: 9 characters give width 3, and short labels still get
      // width 1.
      val len  = if (painttree_basic._consider_text_length_) math.max(1, painttree_basic.floor(text.length, 3)) else 1;
      val display_change = displayed_data_change(oldtree_node, form, color, close_mark, text);

      if (oldtree_node==null) 
           new PTNode(len, _goal_no_, _seq_no_,
                      current_height, Nil, poslist, tree, prem_info, text,
		      comment, _prem_no_, close_mark, form, color, Nil,1, null)
      else {oldtree_node.p_l = len;
	    oldtree_node.p_goalno = _goal_no_;
            oldtree_node.p_seqno = _seq_no_;
            oldtree_node.real_tree = tree;
	    oldtree_node.ginfo = prem_info;
            oldtree_node.text = text;
	    oldtree_node.comment = comment;
            oldtree_node.premno = _prem_no_;
	    oldtree_node.closed = close_mark;
            oldtree_node.nodeform = form;
	    oldtree_node.nodecolor = color;
	    oldtree_node.edgecolors = Nil;

	    clear_subtrees_arrow_targets_sources(oldtree_node)
	    oldtree_node.sub_t = Nil;
	    oldtree_node.l_m = Nil;
	    oldtree_node.r_m = Nil;
	    
            oldtree_node.unchanged = false;
	    oldtree_node.height = 1;
            oldtree_node.y = current_height;
	    oldtree_node.has_unchanged_subtrees = false;
            oldtree_node.displayed_data_changed = display_change;
	    if (oldtree_node.arrowdata != null) {
               val target = oldtree_node.arrowdata.target
               if (target != null)
		 remove_from_arrowsources(oldtree_node, target)
	       oldtree_node.arrowdata = null}
            oldtree_node}
    }

/**
 * Stands for a whole subtree cut off at params.maxtreeheight. It takes one goal number but all of
 * the subtree's sequence numbers and premises, so later sequence and premise numbers match an
 * unpruned tree. Its label is fixed, and an arrow is still built for the cut node.
 */
def make_pt_maxheight (tree : PTTree,
                       oldtree_node : PTNode,
                       poslist: List[Int],
                       current_height : Int,
                       params : PTParams) : PTNode =
     {
      val text = "### pruned ###"
      val comment = ""
      val color = painttree_basic._sequent_unfinished_color_
      val form  = painttree_basic._open_premise_form_
      // The fixed 14-character label gives width 4 when text length is considered.
      val len  = if (painttree_basic._consider_text_length_) painttree_basic.floor(text.length, 3)  else 1
      val display_change = displayed_data_change(oldtree_node, form, color, false, text)
	
      val arrowdata = arrowdata_for(tree, oldtree_node, params);
      _goal_no_ = _goal_no_ + 1;
      _seq_no_ = _seq_no_ + tree.ptnodecount
      _prem_no_ = _prem_no_ + tree.premno
	  
      if (_still_unchanged_) {
        _still_unchanged_ = false 
	 _first_changed_node_goalno_ = _goal_no_ }
  
      if (oldtree_node==null) 
 	new PTNode(len, _goal_no_, _seq_no_, current_height, Nil, poslist,
                      tree, null, text, comment, 
		      _prem_no_, false, form, color, Nil, 1, arrowdata)
      else {oldtree_node.p_l = len
       	    oldtree_node.p_goalno = _goal_no_
            oldtree_node.p_seqno = _seq_no_
            oldtree_node.real_tree = tree
	     oldtree_node.ginfo = null
            oldtree_node.text = text
	     oldtree_node.comment = comment
            oldtree_node.premno = _prem_no_
	     oldtree_node.closed = false
            oldtree_node.nodeform = form
	     oldtree_node.nodecolor = color
	     oldtree_node.edgecolors = Nil
	    
	     oldtree_node.sub_t.foreach(clear_subtrees_arrow_targets_sources) //arrows
	     oldtree_node.sub_t = Nil
	     oldtree_node.l_m = Nil
             oldtree_node.r_m = Nil
            oldtree_node.unchanged = false
	     oldtree_node.height = 1
            oldtree_node.y = current_height
	     oldtree_node.has_unchanged_subtrees = false

	    oldtree_node.displayed_data_changed = display_change
	     oldtree_node.arrowdata = arrowdata
	    oldtree_node
 	   }
     }

/**
 * Builds an inner node. The sequence number is taken before the children and the goal number after
 * them. The node is collapsed if it was collapsed before, or if abbreviation is on, no expansion
 * is active and all its premises are closed. A collapsed node gets no children and a '(n)' label
 * with its subtree's node count. Local simplifier premises may be hidden, and a chain of symbolic
 * execution steps may be folded into this node.
 */
def make_pt_complex (tree : PTTree,
                     oldtree_node : PTNode,
                     poslist: List[Int],
                     current_height : Int,
                     params : PTParams) : PTNode =
  {
    _seq_no_ = _seq_no_ + 1
    val concl_seq_no = _seq_no_

    if (_collapse_pnode_ eq oldtree_node) _collapsed_processed_ = false
    val subtr_nodes =
      if (oldtree_node==null) Nil
      else oldtree_node.sub_t

    // _expand_ is raised while the children of a node the user expanded are built, so abbreviation
    // does not fold them again; it is restored afterwards.
    val expanded = !(oldtree_node==null) && oldtree_node.expanded
    val old_exp = _expand_
    if (expanded) _expand_ = expanded

    val collapsed = (!(oldtree_node==null) && oldtree_node.collapsed
		     || (_abbrev_ && !_expand_
                         && all_prems_closed(tree.premno,_prem_ginfos_)
                         && !tree.subtr.isEmpty))

    val subtrees0 = if (collapsed) Nil
		    else tree.subtr

    // The ignore flags are computed on subtrees0, before symbolic execution folding.
    val ignore_subtrees =
      if(_show_local_simprules_) (primitive.make_list(subtrees0.length,false))
      else (divide_localsr_realsubtr (_prem_no_, subtrees0, _prem_ginfos_))._2;

    val symbexec_collapse0 =
      (_symbexec_ || !(oldtree_node==null) && oldtree_node.collapsed_symbexec) &&
      subtrees0.length==1 &&
      done_by_symb_exec(tree) && !expanded;

    val subtrees_collapsecnt =
      if (symbexec_collapse0)
	collapse_symbolic_execution(subtrees0,_params_)
      else (subtrees0,0);

    val subtrees = subtrees_collapsecnt._1
    val cnt = subtrees_collapsecnt._2
    val symbexec_collapse = symbexec_collapse0 && cnt>0;

    // Tree positions of the children: an old node keeps its stored position. With folding, one 1
    // is appended per folded level; for example, two folded levels under [2] give the children
    // [2,1,1,1] and [2,1,1,2].
    val pl = if (oldtree_node==null) poslist else oldtree_node.treepos
    val subposlist = if(symbexec_collapse) primitive.append(pl, primitive.make_list(cnt,1)) else pl

    val subs =
      make_pts(subtrees,ignore_subtrees, subtr_nodes, subposlist,
               1, current_height + 1, params)
    _expand_ = old_exp

    val comm = tree.comment
    val node_color = get_node_color(comm);
    val node_form  = get_node_form (comm, collapsed || symbexec_collapse);

    // A collapsed node adds all its premises here because its children were not visited. Otherwise
    // the children have already advanced _prem_no_, which -1 signals.
    val subtree_nodecount = if (collapsed) tree.ptnodecount else 0
    val subtree_premcount = if (collapsed||symbexec_collapse&&subtrees.isEmpty) tree.premno else -1
    val node_text  = 
      if (collapsed) lformat("(~D)", subtree_nodecount)
      else get_node_text (comm)

    val comment = get_comment_from_tree(tree)
    val ginfo = get_comment_goalinfo(comm)
    // The node counts as closed when all its children are closed, or, for a collapsed node, when
    // all its premises are closed.
    val subs_closed =
      if(collapsed) all_prems_closed(tree.premno,_prem_ginfos_)
      else subs.forall(_.closed)
    val has_unchanged_subs =
      subs.exists((x:PTNode)=>x.has_unchanged_subtrees)

    val edge_colors = for (x <- subs) yield (if (x.closed) painttree_basic._sequent_finished_color_
					     else painttree_basic._sequent_unfinished_color_)

    // Height counts levels, so a leaf has height 1.
    val new_height = if (subs.isEmpty) 1 else 1 + maxlist(for (s <- subs) yield s.height)
    val display_change = displayed_data_change(oldtree_node, node_form, node_color, subs_closed, node_text);
	  
    val arrowdata = arrowdata_for(tree, oldtree_node, params);

    if (subtree_premcount!= -1)
      _prem_no_ = _prem_no_ + subtree_premcount;

    _goal_no_ = _goal_no_ + 1;

    if (_still_unchanged_) {
      _still_unchanged_ = false; 
	 _first_changed_node_goalno_ = _goal_no_}

    if (oldtree_node==null) {
      val res =
        new PTNode(1, _goal_no_, concl_seq_no, current_height,
                      subs, poslist, tree, ginfo, node_text, comment, 
		      _prem_no_, subs_closed, node_form, node_color, edge_colors, new_height, arrowdata)
      if (collapsed) res.set_collapsed()
      else if(symbexec_collapse) res.set_collapsed_symbexec()
      res;
    }
    else {oldtree_node.p_l = 1
          oldtree_node.p_goalno = _goal_no_
          oldtree_node.p_seqno = concl_seq_no
          oldtree_node.sub_t = subs
          oldtree_node.real_tree = tree
	  oldtree_node.ginfo = ginfo
	  oldtree_node.closed = subs_closed
	  oldtree_node.nodeform = node_form
	  oldtree_node.nodecolor = node_color
	  oldtree_node.edgecolors = edge_colors
	  oldtree_node.l_m = Nil
	  oldtree_node.r_m = Nil
	  oldtree_node.text = node_text
	  oldtree_node.comment = comment
	  oldtree_node.premno = _prem_no_
	  oldtree_node.unchanged = false
	  oldtree_node.height = new_height
          oldtree_node.y = current_height
          oldtree_node.has_unchanged_subtrees = has_unchanged_subs
	  oldtree_node.displayed_data_changed = display_change
          oldtree_node.arrowdata = arrowdata
	  if (collapsed) oldtree_node.set_collapsed()
	  if (symbexec_collapse) oldtree_node.set_collapsed_symbexec()
	  oldtree_node}
  }

  // Builds child nodes left to right with one-based positions. Premises flagged as local
  // simplifier rules get a goal number and a premise number but no node, though they still use up
  // a position. Old child nodes are paired in order with the remaining subtrees, and the old list
  // cells are rewritten in place with setHead and setTail. Extra old cells are cut off, and
  // missing ones are built fresh.
  def make_pts (subtrees      : List[PTTree],
                ignore_subtrees : List[Boolean],
		subtr_nodes   : List[PTNode],
                poslist       : List[Int],
                current_position : Int,
                current_height  : Int,
                params        : PTParams) : List[PTNode] =
    {
      var position = current_position
      var rest_subtrees = subtrees
      var rest_ignores = ignore_subtrees
    while (!rest_subtrees.isEmpty && rest_ignores.head) {
    		/*currently decided to have no no. for these prems. */
    		_goal_no_ = _goal_no_ + 1
		_prem_no_ = _prem_no_ + 1
		if (_still_unchanged_) {
                   _still_unchanged_ = false
	           _first_changed_node_goalno_ = _goal_no_ };
    		rest_subtrees=rest_subtrees.tail
    		rest_ignores=rest_ignores.tail
    		position =  1 + position }
    if (rest_subtrees.isEmpty) Nil
    else if (subtr_nodes==Nil)
      make_pt (
        rest_subtrees.head, null,
        primitive.append(poslist, List(position)), current_height, params) ::
      make_pts(
        rest_subtrees.tail, rest_ignores.tail, Nil,
        poslist, position + 1, current_height, params)
    else {destrfuns.setHead(subtr_nodes,
			    make_pt (rest_subtrees.head,
				     subtr_nodes.head,
				     primitive.append(poslist, List(position)),
				     current_height, params))
    destrfuns.setTail(subtr_nodes,
		      make_pts (rest_subtrees.tail, rest_ignores.tail, subtr_nodes.tail,
				poslist, position + 1, current_height, params))
    subtr_nodes }
  }

/**
 * Computes each changed node's contour bottom up. l_m and r_m list the leftmost and rightmost
 * extent per level, starting with the node's own level, in the subtree's coordinates. Reused nodes
 * keep their previous contours.
 */
def setup(pt: PTNode) : PTNode = 
{if (debug) {
   Predef.println("setup for node " + pt.p_seqno.toString)
  }
 if (!pt.unchanged) {
 pt.sub_t match 
  { case List() => painttree.setup_leaf(pt)
     case ptsubtr =>
       val subtrs_setup = for (sub <- ptsubtr) yield painttree.setup (sub);
       painttree.setup_subtr(pt, subtrs_setup)
}}
 pt}

/**
 * A leaf of width l spans 0 to l and is centred at floor(l/2).
 */
def setup_leaf(pt:PTNode) : PTNode = { 
 val l = pt.p_l
 if (debug) Predef.println("setup_leaf with " + l.toString + "#")
 pt.f_offset = painttree_basic.floor(l, 2);
 pt.l_m = List(0);
 pt.r_m = List(l);
 pt}

/**
 * Places the first child, packs each further child just right of the contour built so far, then
 * centres the parent over its children.
 */
def setup_subtr(f:PTNode,sl:List[PTNode]) : PTNode = {
 setup_1_son(f, sl.head);
 for (s<-sl.tail) yield painttree.add_son(f,s)
 setup_father_final(f);}

 // The first child stays where it is unless the parent is wider; then it is shifted so its centre
 // reaches the parent's half width. For example, a parent of width 3 and a leaf child of width 1
 // shift the child by 1. The message reports that case.
 def setup_1_son (f:PTNode, s:PTNode) : Unit = {
  if (debug) Predef.println("setup_1_son: " + s.f_offset.toString + "#" + f.p_l.toString + "#")
  if (!s.unchanged) 
    {val os = s.f_offset;
     val of  = painttree_basic.floor(f.p_l, 2);
     if (os < of) 
      {Predef.println("oops in setup_1_son: " + os.toString + "#" + f.p_l.toString + "#")
       painttree.shift_tree(s, of - os)}}
  painttree.setup_father_after_adding_node(f, s)
  if (debug) Predef.println("finished setup_1_son")}

 // Shifts a new right sibling just clear of the accumulated right contour. A child with reused
 // descendants is never given an offset smaller than its previous one.
 def add_son (f:PTNode,s:PTNode) : Unit = {
  if (debug) Predef.println("Starting add_son");
   if (!s.unchanged) 
     {val o = offset(f.r_m.tail,s.l_m)
      painttree.shift_tree(s, if (s.has_unchanged_subtrees) scala.math.max(o,s.s_offset) else o)}
   painttree.setup_father_after_adding_node(f, s)
   if (debug) Predef.println("Finished add_son")}

 // Smallest shift that puts the second list strictly right of the first, level by level: one more
 // than the largest difference on shared levels, and 0 when no levels overlap. For example, right
 // [2,5] and left [0,1,0] give max(2,4)+1 = 5.
 def offset (ls:List[Int], rs:List[Int]) : Int = {
  var o = -1;
  var restls=ls
  var restrs = rs 
  while (!(restrs==List()) && !(restls==List())){
   o = scala.math.max(o, restls.head-restrs.head)
   restrs = restrs.tail
   restls = restls.tail}
  o+1}

 // Merges a newly placed child's contour into the parent's child levels, which are the tail after
 // the parent's own level. Left extents come from earlier children, so only levels deeper than any
 // seen before take the child's left values. Right extents come from the new child wherever it
 // reaches, and the parent keeps its deeper right values. An empty parent contour starts with
 // own-level values 0 and 1, which setup_father_final replaces.
 def setup_father_after_adding_node(f:PTNode, s:PTNode)  : Unit = {
  if (debug) Predef.println("Starting setup_father_after_adding_node")
  val f_l_m = f.l_m
  val f_r_m = f.r_m
  val lms_f = if (f_l_m==List()) Nil else f_l_m.tail 
  val rms_f = if (f_r_m==List()) Nil else f_r_m.tail 
  val lms_s = s.l_m
  val rms_s = s.r_m
  val len_ms_f = lms_f.length
  val len_ms_s = lms_s.length
  val f_l_m_car = if (!(f_l_m==List())) f_l_m.head else 0
  val f_r_m_car = if (!(f_r_m==List())) f_r_m.head else 1
  if (len_ms_s > len_ms_f) {
   f.l_m = f_l_m_car::(primitive.append(lms_f,lms_s.drop(len_ms_f)));
   f.r_m = f_r_m_car::rms_s}
  else if (len_ms_s < len_ms_f) 
   f.r_m = f_r_m_car::(primitive.append(rms_s, rms_f.drop(len_ms_s)));
  else f.r_m = f_r_m_car::rms_s 
  if (debug) Predef.println("Finished setup_father_after_adding_node")}

/**
 * Centres the parent over its children: offset = floor((first child's left + last child's right -
 * width) / 2). For example, 0, 8 and width 1 give 3, so the parent spans 3 to 4.
 */
def setup_father_final(f:PTNode) : PTNode = {
  if (debug) Predef.println("Starting setup_father_final")
  val subs = f.sub_t
  val l = f.p_l
  val new_f_offset = painttree_basic.floor(subs.head.l_m.head + subs.last.r_m.head - l, 2);
  f.f_offset = new_f_offset
  f.l_m = new_f_offset::f.l_m.tail
  f.r_m = (new_f_offset + l)::f.r_m.tail
  if (debug) Predef.println("Finished setup_father_final")
  f}

/**
 * Records n as the subtree's offset from its parent's origin (replacing any earlier value, not
 * adding to it) and moves its contour by n.
 */
def shift_tree(pt:PTNode, n:Int) : PTNode = {
  pt.s_offset = n;
  pt.l_m = shift_margin(pt.l_m, n);
  pt.r_m = shift_margin(pt.r_m, n);
  pt}

def shift_margin(ms:List[Int], n:Int) : List[Int] = for (x <- ms) yield (x+n)

// x0 initially is 0.

def place(pt:PTNode) : PTNode = 
  { place_aux(pt, 0);
    pt}

/**
 * Sets x to the parent's origin plus the subtree offset plus the node offset, places the children
 * relative to this subtree's origin, and tracks the largest x in _rel_width_. A reused node is not
 * visited again; its stored relwidth, the running maximum recorded when it was last placed, stands
 * in for its subtree.
 */
def place_aux(pt:PTNode, x0:Int) : Unit = 
  {if (pt.unchanged) _rel_width_ = scala.math.max(_rel_width_, pt.relwidth)
   else {val x = x0 + pt.s_offset;
         pt.x=x + pt.f_offset;
	 _rel_width_ = scala.math.max(_rel_width_, pt.x);
	 for (s <- pt.sub_t) painttree.place_aux(s, x);
	 pt.relwidth = _rel_width_;}}

/**
 * Paints an Ntree in a new window without goal infos.
 */
def paint_ntree[T] (atree: Ntree[T], title:String) : Int = {
  paint_ntree_internal (atree, new_tree_id, title, Nil)}

def paint_ntree_internal (atree: PTTree, id:Int, title: String, ginfos: List[Goalinfo]) : Int =
  paint_tree_internal (atree, id, title, ginfos, 0, true)

}
