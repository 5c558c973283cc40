package kiv.instantiation

import kiv.expr.{Expr, Xov}
import kiv.util.KivType

/** A substitution: suvarlist(i) is replaced by sutermlist(i). */
case class Substlist(suvarlist : List[Xov], sutermlist : List[Expr]) extends KivType with kiv.latex.LatexSubstlist {
  /** The substituted variables as terms, as the printers and the concreteness tests take them. */
  def xsuvarlist : List[Expr] = suvarlist
}

/**
 * A substitution found for a quantified formula or a lemma: the formulas it left unmatched (each
 * with its count of unmatched literals), the substitution, whether it closes the goal and whether
 * it instantiates all the free variables.
 */
case class Substres(notmatchedfmas : List[(Expr, Int)], substreslist : Substlist,
                    closingp : Boolean, completep : Boolean) extends KivType
