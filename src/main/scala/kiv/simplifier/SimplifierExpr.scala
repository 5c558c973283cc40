package kiv.simplifier

import kiv.expr.Expr
import kiv.kivstate.Options
import kiv.proof.{Fmainfo, Tree}

/** Simplifying a term or formula outside a sequent, and definedness conditions against a sequent. */
trait SimplifierExpr { this: Expr =>
  /**
   * This simplified once with the rules of simpstuff under the side formulas strseq and the
   * equations inseqs: the result with the rules used, the formulas forwarded, and no trees.
   */
  def simplify_expr(strseq : Structseq, inseqs : List[Expr], antep : Boolean, discardp : Boolean, dlprogp : Boolean,
                    simpstuff : Datasimpstuff, forwardinfo : Forwardsimpinfo, opts : Options)
      : (((Expr, List[Csimprule]), List[Expr]), List[Tree]) = {
    val saved = globalsimpopts.simp_simpstuff
    globalsimpopts.simp_simpstuff = simpstuff
    try strseq.toNewStructseq(Fmainfo.default_fmainfo)
              .simplify_expr_ext(this, inseqs, antep, discardp, dlprogp, simpstuff, forwardinfo, opts)._2
    finally globalsimpopts.simp_simpstuff = saved
  }

  /**
   * The conjuncts of this condition that the antecedent of strseq does not give, as the
   * antecedent of a structured sequent.
   */
  def not_given_strseq(strseq : Structseq) : Structseq = {
    val given = strseq.anteqs ::: strseq.antpreds ::: strseq.antothers
    val rest = split_conjunction.filterNot(phi => phi.truep || given.contains(phi))
    Structseq(rest.filter(_.equp), rest.filter(_.predp), rest.filterNot(phi => phi.equp || phi.predp), Nil,
              Nil, Nil, Nil, Nil)
  }
}
