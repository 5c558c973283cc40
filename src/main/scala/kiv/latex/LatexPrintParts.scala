package kiv.latex

import kiv.gui.file
import kiv.printer.prettyprint
import kiv.proof.{Goalinfo, Tree}
import kiv.prog.{Pdl, Prog}
import kiv.project.Unitname

trait LatexUnitname {
  this: Unitname =>

  /** "Specification X" or "Module X" with the name in LaTeX. */
  def latex_unitname : String = prettyprint.lformat("~A~A", pp_unitname.stripSuffix(theuname), latexsym.latex(theuname))
}

trait LatexPdl {
  this: Pdl =>

  def pp_latex_pdl(text_width : Int) : String = latexbasic.latex_lines(this, 0, "")
}

trait LatexProg {
  this: Prog =>

  /** A statement on one line if it fits, else as laid out by the pretty printer; with bracketsp in brackets. */
  def latex_a_stm(bracketsp : Boolean) : String = {
    val text =
      if (latexbasic.fits_line(0, this, latexbasic.param_latex_short_text)) latexsym.rep(prettyprint.pp(this))
      else latexbasic.latex_lines(this, 0, "")
    if (bracketsp) "(" + text + ")" else text
  }
}

trait LatexTree {
  this: Tree =>

  /** Writes the tree as a LaTeX picture, the given nodes marked with their texts. */
  def save_latex_tree_plus(infos : List[Goalinfo], nodes : List[(Any, String)], filename : String) : Unit =
    file.overwrite_til_ok(latexsym.latex(this, infos, nodes.asInstanceOf[List[(Int, String)]]), filename)
}
