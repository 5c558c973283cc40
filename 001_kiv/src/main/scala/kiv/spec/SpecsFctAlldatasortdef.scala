/*
 * Collects LaTeX-rendered symbol and comment pairs for a data sort definition: first the sort's
 * own pair, then the pairs of each constructor in turn.
 */
package kiv.spec

import kiv.latex.latexsym
import kiv.util.primitive._

trait SpecsFctAlldatasortdef { self: Alldatasortdef =>
  def datasortdef_symcomments : List[(String,String)] = {
    (latexsym.latex(sort), latexsym.latex(datasortcomment)) ::
    mapcan((_: Constructordef).cdef_symcomments,constructordeflist)
  }
}
