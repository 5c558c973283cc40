/*
 * Renders a simplifier rule as LaTeX text by matching on its variant. Sequent-based variants print
 * their sequent through pp_latex_seq with the short-text parameter, and elimination and forward
 * variants append a tag. A less-predicate rule prints its symbol via latexsym. Every rendered case
 * ends with two newlines, so consecutive rules become separate paragraphs, and any unmatched
 * variant yields the empty string.
 */
package kiv.latex

import kiv.printer.prettyprint
import kiv.simplifier.Csimprule
import kiv.simplifier.Csimpseq
import kiv.simplifier.Csimpnamedseq
import kiv.simplifier.Csimpelim
import kiv.simplifier.Csimpforward
import kiv.simplifier.Csimpnamedforward
import kiv.simplifier.Csimplesspred

trait LatexPrintCsimprule{ self: Csimprule =>
  def latex_csimprule : String =
    self match {
      case Csimpseq(thecsimpseq)                => prettyprint.lformat("~A~2%",
                                                               thecsimpseq.pp_latex_seq(true, latexbasic.param_latex_short_text))
      // Named variants ignore their name, so a named rule prints exactly like its unnamed
      // counterpart.
      case Csimpnamedseq(_,thecsimpseq)         => prettyprint.lformat("~A~2%",
                                                               thecsimpseq.pp_latex_seq(true, latexbasic.param_latex_short_text))
      case Csimpelim(thecsimpseq)               => prettyprint.lformat("~A (elim)~2%",
                                                               thecsimpseq.pp_latex_seq(true, latexbasic.param_latex_short_text))
      case Csimpforward(thecsimpseq)            => prettyprint.lformat("~A (forward)~2%",
                                                               thecsimpseq.pp_latex_seq(true, latexbasic.param_latex_short_text))
      case Csimpnamedforward(_,thecsimpseq)     => prettyprint.lformat("~A (forward)~2%",
                                                               thecsimpseq.pp_latex_seq(true, latexbasic.param_latex_short_text))
      case Csimplesspred(thecsimplesspred)      => prettyprint.lformat("~A~2%", latexsym.latex(thecsimplesspred))
      case _                                           => ""}
}
