/*
 * Renders a procedure declaration as its latex symbol followed by its mode and a semicolon, in
 * tabular or inline form.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.prog.Proc
import latexsym._

trait LatexSpecificationProc {
  this: Proc =>

  def latex_procdef_tab = {
    val lmode = mode.latex_procdef_mode_tab
    val lsym = latex(procsym)
    prettyprint.lformat("~A~A;", lsym, lmode)
  }

  def latex_procdef = {
    val lmode = mode.latex_procdef_mode
    val lsym = latex(procsym)
    prettyprint.lformat("~A~A;", lsym, lmode)
  }
}
