/*
 * Renders one theorem as a LaTeX formula followed by a blank line. A named theorem gets a "name :
 * " prefix, and the name is placed on its own line when the sequent does not fit after it.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.spec.Theorem
import latexbasic._
import latexsym._

trait LatexSpecificationTheorem {
  this: Theorem =>

   def pp_latex_ax(offset : Int, prefix : String, 
		   bracketsp : Boolean, text_width : Int) = {
    val na = theoremname
    val phi = theoremseq
    // The indent after the name accounts for the name plus three characters of " : ". Example:
    // offset 0 and name "ax1" give 6.
    val noffset = offset + 3 + na.length
    if (na == "")
      prettyprint.lformat("~A;~2%", phi.pp_latex_seqfma_offset(
				  offset, bracketsp, prefix, text_width))
    else if (fits_line(noffset, phi, text_width))
      prettyprint.lformat("~A : ~A;~2%", latex(na), 
		  phi.pp_latex_seqfma_offset(noffset, bracketsp, 
					     prettyprint.lformat("~A \\tab{~A}", 
					  prefix, na), text_width))
    else
      // If it does not fit, the name ends its own line and the formula starts at the original
      // offset and prefix.
      prettyprint.lformat("~A :\\\\~%~A;~2%", latex(na), 
		  phi.pp_latex_seqfma_offset(offset, bracketsp, 
					     prefix, text_width))   
  }
  
}
