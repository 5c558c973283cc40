/*
 * Renders a data sort definition as LaTeX: the sort's type, "=", and its constructors, each
 * rendered by latex_constructordef.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.Alldatasortdef

trait LatexSpecificationAlldatasortdef {
  this: Alldatasortdef =>

   def latex_datasortdef  = {
    val so = sort
    val lco_defs = constructordeflist map (_.latex_constructordef)
    // With exactly one constructor everything stays on one line; otherwise each later constructor
    // starts a new line behind a tab-aligned bar.
    if (1 == lco_defs.length) 
      prettyprint.lformat("~A = ~A;\\\\~%", so.latex_type, lco_defs.head)
    else 
      prettyprint.lformat("~A =\\tab{$|$}\\ ~A\\\\~%" +
		  "~{{} $|$\\tab{=}~A\\\\~%~}{} ;\\\\~%", 
		  so.latex_type, lco_defs.head, lco_defs.tail)
  }
}
