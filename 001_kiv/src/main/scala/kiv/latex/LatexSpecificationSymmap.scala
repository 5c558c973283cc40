/*
 * Renders one symbol map as "source \Imp target(s)". Sort and variable maps list every target
 * joined by commas, and operation maps render their targets through latex_exprorproc.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.{Procmap, Opmap, Varmap, Sortmap, Symmap}
import latexsym._

trait LatexSpecificationSymmap {
  this: Symmap =>

    def latex_symmap = this match {
    case Sortmap(sort, maptypelist, _, _, _) =>
      prettyprint.lformat("~A \\Imp ~{~A~^, ~}", sort.latex_basictype, maptypelist map (_ latex_basictype))
    case Varmap(vari, mapvarlist, _) =>
      prettyprint.lformat("~A \\Imp ~{~A~^, ~}", latex(vari), mapvarlist map latex)
    // A procedure mapped to itself yields "", which latex_symmaps drops, so identity maps leave no
    // entry.
    case Procmap(proc, mapproc, _) =>
      if(proc == mapproc) ""
      else prettyprint.lformat("~A \\Imp ~A", latex(proc), latex(mapproc))
    case Opmap(op, mapexprorproclist, _) =>
      prettyprint.lformat("~A \\Imp ~A", latex(op), mapexprorproclist map (_ latex_exprorproc))
  }
}
