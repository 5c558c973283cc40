/*
 * Renders a mapping as its symbol maps, adding a bold "rename" section with the symbol renamings
 * only when there are any.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.Mapping
import latexspecification._

trait LatexSpecificationMapping {
  this: Mapping =>

   def latex_mapping_intern  =
    if (symrenlist.isEmpty) latex_symmaps(symmaplist)
    else
      prettyprint.lformat("~A~%{\\bf rename}~% ~A", latex_symmaps(symmaplist), latex_symrens(symrenlist))
}
