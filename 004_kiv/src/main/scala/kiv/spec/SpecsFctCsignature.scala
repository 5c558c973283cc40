/*
 * Lists and merges the symbol comments of a commented signature.
 */
package kiv.spec

import kiv.signature._
import kiv.latex.latexsym.latex
import kiv.util.primitive._

trait SpecsFctCsignature
{ this: Csignature =>

/**
 * Each pair holds a LaTeX symbol and its LaTeX comment, in the order sorts, constants, functions,
 * predicates, procedures and variables.
 */
def signature_symcomments: List[(String,String)] =
    mk_append(List(sortcommentlist.map (x => (latex(x._1.toType), latex(x._2))),
                   specsfct.list_symcomments(constcommentlist),
		          specsfct.list_symcomments(fctcommentlist),
                   specsfct.list_symcomments(prdcommentlist),
                   proccommentlist.map (x => (latex(x._1), latex(x._2))),
		      specsfct.list_ovcomments(varcommentlist)))

/**
 * Merges each of the six comment lists with its counterpart in sig2 using detunion, with this
 * signature's list as the first argument.
 */
def csignature_union(sig2: Csignature): Csignature =
    new Csignature(detunion(sortcommentlist, sig2.sortcommentlist),
              detunion(constcommentlist, sig2.constcommentlist), detunion(fctcommentlist, sig2.fctcommentlist),
              detunion(prdcommentlist, sig2.prdcommentlist),
              detunion(proccommentlist, sig2.proccommentlist),
              detunion(varcommentlist, sig2.varcommentlist))

}
