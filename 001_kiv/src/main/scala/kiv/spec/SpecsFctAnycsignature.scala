/*
 * Builds LaTeX symbol and comment pairs from a signature's comment lists, and merges two
 * signatures. signature_symcomments appends sorts, constants, functions, predicates, procedures
 * and variables in that order. csignature_union joins each comment list pairwise with detunion and
 * picks the constructor by whether both sides are csignatures.
 */
package kiv.spec

import kiv.latex.latexsym

import kiv.util.primitive._
import kiv.signature._

trait SpecsFctAnycsignature { self: Anycsignature =>
  def signature_symcomments =
    mk_append(List(
    sortcommentlist.map(x => (latexsym.latex(x._1), latexsym.latex(x._2))),
    specsfct.list_symcomments(constcommentlist),
    specsfct.list_symcomments(fctcommentlist),
    specsfct.list_symcomments(prdcommentlist),
    proccommentlist.map(x => (latexsym.latex(x._1), latexsym.latex(x._2))),
    specsfct.list_ovcomments(varcommentlist)
    ))

  def csignature_union(sig2 : Anycsignature) : Anycsignature =
    if(this.csignaturep && sig2.csignaturep)
      sigconstrs.mkcsignature(detunion(sortcommentlist, sig2.sortcommentlist),
                detunion(constcommentlist, sig2.constcommentlist),
                detunion(fctcommentlist, sig2.fctcommentlist),
                detunion(prdcommentlist, sig2.prdcommentlist),
                detunion(proccommentlist, sig2.proccommentlist),
                detunion(varcommentlist, sig2.varcommentlist))
    else
      // If either side is not a csignature, the result is a Pcsignature built from the combined
      // operation and pop comment lists, in place of separate constant, function and predicate
      // lists.
      Pcsignature(detunion(sortcommentlist, sig2.sortcommentlist),
		  detunion(opcommentlist, sig2.opcommentlist),
		  detunion(proccommentlist, sig2.proccommentlist),
		  detunion(varcommentlist, sig2.varcommentlist),
		  detunion(popcommentlist, sig2.popcommentlist))
}
