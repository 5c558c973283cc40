/*
 * Renders one symbol renaming as "old \Imp new". For sorts, variables, procedures, constants and
 * operations, a rename whose plain printed forms are equal yields "" so latex_symmaps-style
 * joining can drop it.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.{Procren, Extopren, Extvarren, Varren, Sortren, Symren}
import latexsym._

trait LatexSpecificationSymren {
  this: Symren =>

    def latex_symren = this match {
    case Sortren(sort, rensort, _) =>
      if(prettyprint.lformat("~A", sort) == prettyprint.lformat("~A", rensort)) ""
      else prettyprint.lformat("~A \\Imp ~A", sort.latex_basictype, rensort.latex_basictype)
    case Varren(vari, renvar, _) =>
      if(prettyprint.lformat("~A", vari) == prettyprint.lformat("~A", renvar)) ""
      else prettyprint.lformat("~A \\Imp ~A", latex(vari), latex(renvar))
    case Procren(proc, renproc, _) =>
      if(prettyprint.lformat("~A", proc) == prettyprint.lformat("~A", renproc)) ""
      else prettyprint.lformat("~A \\Imp ~A", latex(proc), latex(renproc))
    case Extvarren(vari, renvarlist, _) =>
      prettyprint.lformat("~A \\Imp ~{~A~^, ~}", latex(vari), renvarlist map latex)
    case Extopren(op, renoplist, _) =>
      prettyprint.lformat("~A \\Imp ~A", latex(op), renoplist map latex)
    // Constant renamings are not a separate case class here. The guard constrenp selects them
    // before the general operation case.
    case _ if constrenp =>
      if(prettyprint.lformat("~A", const) == prettyprint.lformat("~A", renconst)) ""
      else prettyprint.lformat("~A \\Imp ~A", latex(const), latex(renconst))
    // Remaining renamings are operations. When source and target priorities differ, the target is
    // shown with its forced priority suffix. For example, a target with priority -2 gets " {\bf
    // prio} 2 {\bf left}".
    case _ =>
      val lfct = latex(op)
      val lren = latex(renop)
      if(prettyprint.lformat("~A", op) == prettyprint.lformat("~A", renop)) ""
      else if(op.prioint == renop.prioint)
        prettyprint.lformat("~A \\Imp ~A", lfct, lren)
      else
        prettyprint.lformat("~A \\Imp ~A", lfct, renop.latex_fctprddef_sym_prio(true))
  }
}
