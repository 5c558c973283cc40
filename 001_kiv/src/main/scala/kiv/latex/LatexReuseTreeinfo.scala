/*
 * Produces the LaTeX report for a proof that was replayed with reuse. It collects the reuse
 * information from the tree, marks the nodes it concerns, builds a title with statistics and a
 * per-node list, and writes everything through the tree's save_reuse.
 */
package kiv.latex

import kiv.proof._
import kiv.kivstate.Systeminfo
import kiv.proofreuse.reusefct
import kiv.fileio

import scala.collection.immutable.List

trait LatexReuseTreeinfo { self : Treeinfo =>

  def print_reused_proof(sysinfo : Systeminfo, dir : fileio.Directory) : Unit = {
    import reusefct._
    import latexreuse._
    import kiv.printer.prettyprint._
    val tree = self.treeinfotree;
    val goal_infos = self.treeinfoinfos;
    val infos = extract_reuse_info(tree, sysinfo);
    // Nodes at the new positions of reuse infos are marked "*", and not-reused rule nodes are
    // marked with the natural sign; a node in both lists gets the combined mark.
    val mnodes = infos map (info => info reuseinfonewpos)
    val onodes = get_not_reuse_rules(tree)
    val nodes = make_marked_nodes(mnodes, onodes)
    val cname = sysinfo proofname;
    val heu_info = sysinfo get_heuristic_info "Reuse";
    // The old name gets "-analysed" added, and this name appears in the title and in the file
    // names.
    val oname = lformat("~A-analysed", heu_info reusename)
    val header = lformat("{\\Huge\\bf ~A from ~A}", latexsym.latex(cname), latexsym.latex(oname))
    val stats = tree.reuse_statistic(goal_infos, onodes, heu_info reusetree)
    val spepr = lformat("~A~2%~A~2%~A", header, stats, latexreuse.print_marked_nodes(infos))
    // Passing true selects reuse mode, so the file names end in "-reuse".
    tree.save_reuse(goal_infos, nodes, true, cname, oname, spepr, false, dir)
  }

  def save_analyse_and_reuse(sysinfo : Systeminfo) = {
    val dir = sysinfo.sysdatas.proofdirectory
    // The analysed-proof output is written first, then the reuse output, both into the proof
    // directory.
    sysinfo.print_analysed_proof(this, dir)
    print_reused_proof(sysinfo, dir)
  }

}
