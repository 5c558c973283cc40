package kiv.latex

import kiv.fileio.Directory
import kiv.kivstate.Systeminfo
import kiv.printer.prettyprint.lformat
import kiv.proof.Treeinfo

/** The LaTeX files of the analysis of a reuse. */
trait LatexReuseSysteminfo { this: Systeminfo =>
  /**
   * The old proof that the proof of treeinfo reuses, as the files "<old>-from-<proof>-analyse...":
   * its steps that were not reused are marked, and the parts of the old program are listed.
   */
  def print_analysed_proof(treeinfo : Treeinfo, dir : Directory) : Unit = {
    val heu_info = get_heuristic_info("Reuse")
    val oldtree = heu_info.reusetree
    val used = heu_info.reuseused.map(oldtree.convert_treepath)
    val not_used = (1 to oldtree.nodecount).toList.filterNot(used.contains)
    val header = lformat("{\\Huge\\bf ~A analysed for ~A}", latexsym.latex(heu_info.reusename), latexsym.latex(proofname))
    val parts = if (heu_info.reuseorgparts.isEmpty) "" else latexreuse.latex_program_parts(heu_info.reuseorgparts, Nil, Nil)
    val text = lformat("~A~2%~A~2%~A", header, parts, latexreuse.reuse_analyse_marks_description())
    oldtree.save_reuse(heu_info.reuseinfos, not_used.map(n => (n, latexreuse.param_not_used_sym)), false,
                       heu_info.reusename, proofname, text, false, dir)
  }
}
