/*
 * Shared LaTeX helpers for proof reuse and replay output: mark symbols and their explanations, the
 * node-to-mark lists used when printing trees, item lists for program parts and reuse messages,
 * and the main document that inputs the separately written parts. Most functions return strings;
 * only print_replayed_info writes a file itself. The marks built here must stay consistent with
 * the explanation texts.
 */
package kiv.latex

import kiv.printer.prettyprint.lformat
import kiv.proof._
import kiv.proofreuse._
import kiv.util._
import kiv.fileio
import kiv.gui._

import scala.collection.immutable.List

object latexreuse {

  /**
   * These mark strings are pasted into the tree output as they are. Changing one also needs the
   * matching explanation text below changed.
   */
  val param_mark_sym = "*"
  val param_other_sym = "$\\natural$"
  val param_both_sym = "*$\\natural$"
  val param_start_sym = "*"
  val param_stop_sym = "\\dag"
  val param_start_stop_sym = "\\dag *"
  val param_not_used_sym  = "$\\natural$"

  def replay_header (proof_name : String) : String =
    latexprint.latex_default_header_plus("", lformat("\\sloppy~%\\pagestyle{myheadings}~%\\markright{~A}", latexsym.latex(proof_name)))

  def replay_trailer () : String = latexprint.latex_default_trailor

  def reuse_marks_description () : String = 
    lformat("Explanations of marks in the tree: $\\\\natural$ marks proof steps that stem ~%~\n            {\\\\em not} from reuse, * marks proof steps where something interesting happened ~%~\n            (as described below).")

  def reuse_analyse_marks_description () : String = 
    lformat("\\\\bigskip~2%Explanations of marks in the tree: $\\\\natural$ marks proof steps that ~%~\n             were {\\\\em not} reused, * marks the beginning of a proof fragment, \\\\dag\\\\ its end.")

  def latex_newstmpath(ll : Newstmpath) : String =
    lformat("(~{~A~^, ~})", ll thenewstmpath)

  def latex_oldstmpath(ll : Oldstmpath) : String =
    lformat("(~{~A~^, ~})", ll theoldstmpath)

  /**
   * Each node gets exactly one mark. Example: marks [1,2,3] and not-reused [3,4] give 3 with
   * "*$\natural$", 1 and 2 with "*", and 4 with "$\natural$", with combined marks listed first.
   */
  def make_marked_nodes[A](mark_nodes : List[A], not_reuse_nodes : List[A]) : List[(A, String)] = {
    val both = primitive.detintersection(mark_nodes, not_reuse_nodes)
    val mark = primitive.detdifference(mark_nodes, both)
    val nrep = primitive.detdifference(not_reuse_nodes, both)
    val b1 = for(x <- both) yield (x, param_both_sym)
    val b2 = for(x <- mark) yield (x, param_mark_sym)
    val b3 = for(x <- nrep) yield (x, param_other_sym)
    b1 ::: b2 ::: b3
  }

  /**
   * Tree paths are first turned into node numbers. Example: starts [2,5], stops [5,7], not_used
   * [7,9] give 2 "*", 7 "\dag$\natural$", 5 "\dag *", and 9 alone with "$\natural$".
   */
  def text_for_nodes(tree : Tree, paths : (List[Treepath], List[Treepath]), not_used : List[Int]) : List[(Int, String)] = {
    val (start_paths, stop_paths) = paths
    val start_nodes = for(p <- start_paths) yield tree convert_treepath p
    val stop_nodes = for(p <- stop_paths) yield tree convert_treepath p
    val both_nodes = primitive.detintersection(start_nodes, stop_nodes)
    val only_start = primitive.detdifference(start_nodes, both_nodes)
    val only_stop = primitive.detdifference(stop_nodes, both_nodes)

    val both_text = for(node <- both_nodes) yield (node, param_start_stop_sym)
    val start_text = for(node <- only_start) yield (node, param_start_sym)
    val stop_text = for(node <- only_stop) yield (node, param_stop_sym)
    val part_text = start_text ::: stop_text ::: both_text
    val nodes_text = for(x <- part_text) yield {
      if(not_used contains x._1) (x._1, lformat("~A~A", x._2, param_not_used_sym))
      else x
    }
    // Not-used nodes that were already marked above got the natural sign added there, so only the
    // remaining ones are listed here.
    val rest_nodes = primitive.detdifference(not_used, primitive.detunion(start_nodes, stop_nodes))
    val rest_text = for(node <- rest_nodes) yield (node, param_not_used_sym)
    nodes_text ::: rest_text
  }

  /**
   * Recurses over the parts and takes one node list for each part. When the node lists run out,
   * the remaining parts get none. The empty-parts case closes the recursion, so the result always
   * ends with the item for nodes without a part.
   */
  def latex_parts_h[A, B](parts : List[Stmpart], nodeslist : List[List[A]], nopartlist : B) : String = {
    if(parts.isEmpty) lformat("\\\\item Fragments with no part start at the following nodes: ~2%~\n                                         ~{~A~^, ~}~2%", nopartlist)
    else
    if(parts.head newpartp) lformat("\\item   ~%~A~2%A new part with path: ~A~2%~A", parts.head.partstm latex_a_stm false, latex_newstmpath(parts.head newstmpath), latex_parts_h(parts.tail, if(nodeslist.isEmpty) Nil else nodeslist.tail, nopartlist))
    else
    if(parts.head newpartp) ""
    else 
      // Stored start nodes are reversed for printing. An empty list for a part says the part never
      // occurs, while a missing list prints nothing.
      lformat("\\item   ~%~A~2%Old path: ~A, New path: ~A~2%~A~%~A", parts.head.partstm latex_a_stm false, latex_oldstmpath(parts.head oldstmpath), latex_newstmpath(parts.head newstmpath), 
              if(nodeslist.isEmpty) ""
              else if(nodeslist.head.isEmpty) "This program part appears nowhere in the proof."
              else lformat("Execution of this part starts at the following nodes: ~{~A~^, ~}", nodeslist.head.reverse),
              latex_parts_h(parts.tail, if(nodeslist.isEmpty) Nil else nodeslist.tail, nopartlist))
  }

  /**
   * @param parts the parts to be printed
   * @param nodeslist the nodes where the corresponding parts start new
   * @param nopartlist the nodes where parts do not start
   * @return latex string
   * which contain the nodes where the program parts occur
   */
  def latex_program_parts[A, B](parts : List[Stmpart], nodeslist : List[List[A]], nopartlist : B) : String = {
    // With no parts, an error is reported and plain text without an itemize is returned.
    if(parts.isEmpty) { basicfuns.print_error("No program parts???"); "There are no parts."}
    else lformat("\\begin{itemize}~%~A\\end{itemize}", latex_parts_h(parts, nodeslist, nopartlist))
  }

  def print_reuseinfo(info : Reuseinfo) : String = {
    val ty = info reuseinfotype
    val arg = info reuseinfoarg;
    // Node-list infos go to the shared message builder; mode-node infos put the mode text before
    // that message, and all other infos use their stored message.
    if(arg reuseinfonodesp)
      reusefct.make_pure_reuse_message(ty, arg.thereuseinfonodes.reverse)
    else if(arg reuseinfomodenodesp)
      lformat("~A. ~A", arg thereuseinfomode, reusefct.make_pure_reuse_message(ty, arg.thereuseinfonodes.reverse))
    else
      info reuseinfomess
  }

  /**
   * Consecutive infos with the same new position share one \item. Within such a group, the
   * old-node line is repeated only when the old position changes. Example: new positions 4,4,6
   * with old 2,2,3 give item 4 with old node 2 and two messages, then item 6 with old node 3.
   */
  def print_marked_nodes_h(infos : List[Reuseinfo], last : Int, lastnode : Int) : String = {
    if(infos.isEmpty) ""
    else
    if(last == infos.head.reuseinfonewpos)
      lformat("~A~2%~A~%~A",
        if(lastnode == infos.head.reuseinfooldpos) ""
        else if(treestructfct.nonodep(infos.head reuseinfooldpos)) lformat("~2%No corresponding old node.")
        else lformat("~2%Corresponding old node: ~A", infos.head.reuseinfooldpos),
        print_reuseinfo(infos.head),
        print_marked_nodes_h(infos.tail, last, infos.head.reuseinfooldpos))
    else
      lformat("\\item[~A:]    ~A~2%~A~%~A",
        infos.head.reuseinfonewpos,
        if(treestructfct.nonodep(infos.head reuseinfooldpos)) lformat("~2%No corresponding old node.")
        else lformat("~2%Corresponding old node: ~A", infos.head.reuseinfooldpos),
        print_reuseinfo(infos.head),
        print_marked_nodes_h(infos.tail, infos.head.reuseinfonewpos, infos.head reuseinfooldpos))
  }

  /**
   * The starting values -1 make the first info open its own item.
   */
  def print_marked_nodes(infos : List[Reuseinfo]) : String = {
    if(infos.isEmpty) ""
    else lformat("\\begin{itemize}~%~A\\end{itemize}", print_marked_nodes_h(infos, -1, -1))
  }

  def reuse_main_text[A,B,C,D](title : A, tree_filename : B, info_filename : C, seq_filename : D) : String = {
    val header = latexprint.latex_default_header_plus("", 
      lformat("\\\\newcommand{\\\\Loch}{\\\\raisebox{-0.25ex}{$\\\\Box$}}~\n                             ~%\\\\sloppy~\n                             ~%\\\\pagestyle{myheadings}~\n                             ~%\\\\markright{~A}~2%",
        title))
    // The input order is tree, info, then sequents in two columns. It uses the same base names
    // that save_reuse writes.
    lformat("~A~%\\\\input{~A} \\\\clearpage~\n                 ~%\\\\input{~A} \\\\clearpage~\n                 ~%\\\\twocolumn~\n                 ~%\\\\input{~A}~\n                 ~A",
      header, tree_filename, info_filename, seq_filename, latexprint.latex_default_trailor)
  }

  def print_replayed_info[A](proof_name : String, infos : List[Replayinfo], dir : fileio.Directory, sysinfo : A) : Boolean = {
    // The file lies in the given directory and is named after the proof.
    val file_name = lformat("~Areplayed-~A.tex", dir truename, proof_name)
    val header = replay_header(proof_name)
    // Writing the header with overwrite drops any earlier content, and each info and the trailer
    // are then appended. The result is always true.
    file overwrite_til_ok (header, file_name)
    listfct mapunit ((y: Replayinfo) => file write_til_ok (lformat("~%~A", y latex_replay_info(sysinfo)), file_name), infos)
    val trailer = replay_trailer()
    file write_til_ok (trailer, file_name)
    true
  }

}
