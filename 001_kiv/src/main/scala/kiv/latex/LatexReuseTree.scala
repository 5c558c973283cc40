/*
 * Turns a proof tree into the LaTeX output for proof reuse: a statistics block comparing the tree
 * with an older one, and a set of four files for the tree, extra info, sequents and a main
 * document. The statistics text is meant to become the extra info that save_reuse writes.
 * save_reuse builds every file name from one base name, so the main file's \input commands match
 * the files written next to it.
 */
package kiv.latex

import kiv.proof._
import kiv.util._
import kiv.fileio
import kiv.gui._

import scala.collection.immutable.List

trait LatexReuseTree { self : Tree =>

  def reuse_statistic[A](new_infos : List[Goalinfo],
                         not_reuse_nodes : List[A],
                         old_tree : Tree) = {
    import kiv.printer.prettyprint._
    import latexreuse._
    import latexsym.latex
    // The step counts come from this tree and from old_tree; the not-reused nodes are counted by
    // list length, so a node listed twice is counted twice.
    val prsteps = nodecount
    val uinters = interactioncount
    val old_steps = old_tree nodecount
    val old_inter = old_tree interactioncount
    // Example: 20 nodes here and 5 not reused gives 15 reused steps. With 30 old steps, the degree
    // of reuse is percent(15, 30) and the reused share of the new proof is percent(15, 20).
    val reused_in_new = prsteps - not_reuse_nodes.length
    // percent yields a pair, which the text below prints as its first and second parts joined by a
    // dot.
    val reuse_deg = statistic.percent(reused_in_new, old_steps)
    val new_reused = statistic.percent(reused_in_new, prsteps)
    // With no lemma names the item reads "-" rather than an empty list.
    val lems = misc.get_tree_lemma_names(new_infos) map latex
    lformat("\\\\begin{itemize}~%~\n               \\\\item overall proofsteps: ~A~%~\n               \\\\item extra interactions: ~A~%~\n               \\\\item proof steps of old tree: ~A~%~\n               \\\\item interactions of old tree: ~A~%~\n               \\\\item degree of reuse: ~A.~A \\\\%~%~\n               \\\\item reused in new proof: ~A.~A \\\\%%~%~\n               \\\\item used lemmas: ~A\n               \\\\end{itemize}~2%~A~2%",
      prsteps, uinters, old_steps, old_inter, reuse_deg._1, reuse_deg._2, new_reused._1, new_reused._2, if(lems isEmpty) "-" else lformat("~{~A~^, ~}", lems), reuse_marks_description())
  }

  /**
     * Saves for replay reuse or analyse
     * @param infos info about goals
     * @param nodes nodes to mark
     * @param reuse_ana =true if mode is reuse, else analyse
     * @param cname name of new proof
     * @param oname name of old proof
     * @param moretext text on title page
     */
  def save_reuse[B](infos : List[Goalinfo],
                    nodes : List[(Any, String)],
                    reuse_ana : Boolean, cname : String,
                    oname : String, moretext : String,
                    printheus : B,
                    dir : fileio.Directory) : Unit = {
    import kiv.printer.prettyprint._
    import latexreuse._
    import latexsym.latex
    // The mode word ends every file name, so reuse and analyse output for the same pair of proofs
    // are kept as separate files.
    val extra = if(reuse_ana) "reuse" else "analyse"
    val dir_name = dir truename;
    // "/" in the old proof name becomes "-" so the name fits in a single file name; for example
    // "a/b" gives "p-from-a-b-reuse" when cname is "p".
    val ok_oname = morestringfuns.replace_string("/", "-", oname)
    val start_name = lformat("~A-from-~A-~A", cname, ok_oname, extra)
    // The bare names, without the directory, are what the main file inputs, so they resolve
    // against the directory LaTeX runs in. The full paths below add the directory and ".tex".
    val tree_filename = lformat("~A-tree", start_name)
    val info_filename = lformat("~A-info", start_name)
    val seq_filename = lformat("~A-seqs", start_name)
    val main_filename = lformat("~A-main", start_name)
    val ctree_filename = lformat("~A~A.tex", dir_name, tree_filename)
    val cinfo_filename = lformat("~A~A.tex", dir_name, info_filename)
    val cseq_filename = lformat("~A~A.tex", dir_name, seq_filename)
    val cmain_filename = lformat("~A~A.tex", dir_name, main_filename)
    //save tree
    save_latex_tree_plus(infos, nodes, ctree_filename)
    //save additional info
    file overwrite_til_ok (moretext, cinfo_filename)
    //save the main file
    file overwrite_til_ok
      (reuse_main_text(lformat("~A from ~A ~A", latex(cname), latex(oname), extra),
                       tree_filename, info_filename, seq_filename), cmain_filename)
    //save sequents
    file overwrite_til_ok (lformat("%%% No sequents printed~2%"), cseq_filename)
  }
}
