/*
 * Builds the LaTeX body of a signature from six sections in a fixed order: sorts, constants,
 * functions, predicates, procedures and variables. Each section is rendered by its helper in
 * latexspecification, and an empty section yields "".
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.signature.Anysignature
import latexspecification._

trait LatexSpecificationAnysignature {
  this: Anysignature =>

    def latex_signature_intern = {
    val sos = sortlist
    val cos = constlist
    val fos = fctlist
    val pos = prdlist
    val prc = proclist
    val vos = varlist
    // Emptiness flags in section order; index i is true when section i has no entries.
    val emsli = List(sos.isEmpty, cos.isEmpty, fos.isEmpty, 
		     pos.isEmpty, prc.isEmpty, vos.isEmpty)
    val lsortdefs = latex_sortdefs(sos)
    val lconstdefs = latex_constdefs(cos)
    val lfctdefs = latex_fctdefs(fos)
    val lprddefs = latex_prddefs(pos)
    val lprcdefs = latex_procdefs(prc)
    val lvardefs = latex_vardefs(vos)
    // betwN is true when section N is non-empty and some later section is non-empty, so a line
    // break only separates two printed sections. Example: only sorts and variables present gives
    // betw1 true and betw2 through betw5 false, so there is exactly one break, after the sorts.
    val betw1 = (!emsli.head && emsli.tail.contains(false))
    val betw2 = (!emsli(1) && emsli.drop(2).contains(false))
    val betw3 = (!emsli(2) && emsli.drop(3).contains(false))
    val betw4 = (!emsli(3) && emsli.drop(4).contains(false))
    val betw5 = (!emsli(4) && emsli.drop(5).contains(false))
    prettyprint.lformat("~A~A~A~A~A~A~A~A~A~A~A", lsortdefs,
	    if(betw1) prettyprint.lformat("\\\\~%") else "", lconstdefs,
	    if(betw2) prettyprint.lformat("\\\\~%") else "", lfctdefs,
	    if(betw3) prettyprint.lformat("\\\\~%") else "", lprddefs,
	    if(betw4) prettyprint.lformat("\\\\~%") else "", lprcdefs,
	    if(betw5) prettyprint.lformat("\\\\~%") else "", lvardefs)
  }
  
}
