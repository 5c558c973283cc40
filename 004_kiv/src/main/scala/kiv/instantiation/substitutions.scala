/*
 * Turns sequents into lists of literal lists by splitting compound formulas the way a sequent
 * calculus would. clausify_antsuc and clausify_suc call each other, moving formulas between
 * antecedent and succedent, and use mapappend to combine the branches. Every clause holds literals
 * in antecedent form, so a succedent atom is stored negated through natint_negate, and strict nat
 * or int comparisons are rewritten by natint_normalize. The level counter caps nested splitting:
 * from level 2 on, compound formulas stay whole. fma_to_clfmas and negfma_to_clfmas collect the
 * same literals without branching and tag those found at level 0.
 */
package kiv.instantiation

import kiv.expr._
import kiv.expr.exprfuns.mkneg
import kiv.expr.exprconstrs.mkap
import kiv.gui.dialog_fct
import kiv.util._
import kiv.util.basicfuns.orl
import kiv.util.listfct.assocsnd
import kiv.signature._

object substitutions {

  /**
   * Each pair lists the less-or-equal symbol first and the strict symbol second, the order in
   * which natint_normalize and natint_negate look them up with assocsnd.
   */
  val nat_leq_ls_pair = (globalsig.nat_lesseq, globalsig.nat_less)
  val int_leq_ls_pair = (globalsig.int_lesseq, globalsig.int_less)

  /**
   * For an application with a strict comparison, the arguments are swapped under the matching
   * less-or-equal and negated, so x < 3 becomes ¬(3 ≤ x); through orl, phi is returned as it is
   * otherwise.
   */
  def natint_normalize(phi : Expr) = if (phi.app) orl(mkneg(mkap(assocsnd(phi.fct, List(nat_leq_ls_pair, int_leq_ls_pair)), List(phi.termlist(1), phi.termlist.head))), phi) else phi

  /**
   * Negates without leaving a negated strict comparison: ¬(a < b) yields a < b, normalized to ¬(b
   * ≤ a); a < b yields b ≤ a; any other formula just gets mkneg.
   */
  def natint_negate(phi: Expr) : Expr = {
    if (phi.negp) natint_normalize(phi.fma)
    else if (phi.app) orl(mkap(assocsnd(phi.fct, List(nat_leq_ls_pair, int_leq_ls_pair)), List(phi.termlist(1), phi.termlist.head)), mkneg(phi))
    else mkneg(phi)
  }

  
  def negate_cl(cl: List[Expr]) = cl map (_.negate)
  def negate_clauses(cls: List[List[Expr]]) = cls map negate_cl

  /**
   * Pairs every list of lili1 with every list of lili2 in order: [[a],[b]] and [[c],[d]] give
   * [[a,c],[a,d],[b,c],[b,d]]. If either side is Nil the result is Nil, while List(Nil) leaves the
   * other side unchanged.
   */
  def mapappend[A](lili1: List[List[A]], lili2: List[List[A]]) : List[List[A]] =
    primitive.FlatMap({ li1: List[A] => lili2 map { li2 => li1:::li2 } }, lili1)

  /* tests whether a list of implicitly conjointed goals gamma is a propositional axiom.

     gamma is of as follows: an element a is either of the form a or neg a

     gamma is a an axiom iff there exists an a s.t. a and neg a are in gamma.
     */

  def isaxiom(gamma: List[Expr]) = {
    val (negs, nonnegs) = gamma partition (_.negp)
    // The membership test compares whole formulas, so a and its negation must match structurally.
    nonnegs exists { x => negs contains FormulaPattern.Neg(x) }
  }

  /* Separating antecedent and succedent branch of calculus.
    Clausify_antsuc and clausify_suc split left and right part (antecedent and succedent
    of a sequent until all branches contain of only literals. */

  def clausify_antsuc(antli: List[Expr], sucli: List[Expr], level: Int) : List[List[Expr]] = antli match {
    // Once the antecedent is used up, the remaining succedent decides the branches.
    case Nil => clausify_suc(sucli, level)
    case phi::rest =>
      dialog_fct.checkInterrupted()
      // true adds nothing; false closes the sequent and yields no branch (Nil). Negation moves the
      // inner formula to the succedent and conjunction splits in place, neither raising the level.
      if(phi.truep) clausify_antsuc(rest, sucli, level)
      else if(phi.falsep) Nil
      else if(phi.negp) clausify_antsuc(rest, phi.fma::sucli, level)
      else if(phi.conp) clausify_antsuc(phi.fma1::phi.fma2::rest, sucli, level)
      else if(phi.impp) mapappend(if(level<2) clausify_antsuc(Nil, List(phi.fma1), level + 1) ::: clausify_antsuc(List(phi.fma2), Nil, level + 1)
                                  else List(List(phi)), clausify_antsuc(rest, sucli, level))
      else if(phi.disp) {
        // Each disjunct gets its own branches at level + 1; from level 2 on, the disjunction stays
        // one literal. Implication, equivalence and if-then-else follow the same cap.
        val phiprems = if(level<2) primitive.FlatMap((psi: Expr) => clausify_antsuc(List(psi), Nil, level + 1), phi.split_disjunction)
        else List(List(phi))
        // The rest of the antecedent keeps the current level, and each of its branches is joined
        // with each disjunct branch.
        mapappend(phiprems, clausify_antsuc(rest, sucli, level))
      }
      else if(phi.equivp) mapappend(if(level<2) clausify_antsuc(List(phi.fma1, phi.fma2), Nil, level + 1) ::: clausify_suc(List(phi.fma1, phi.fma2), level + 1)
      else List(List(phi)), clausify_antsuc(rest, sucli, level))
      else if(phi.itep) mapappend(if(level<2) clausify_antsuc(List(phi.fma1, phi.fma2), Nil, level + 1) ::: clausify_antsuc(List(phi.fma3), List(phi.fma1), level + 1)
      else List(List(phi)), clausify_antsuc(rest, sucli, level))
      else {
         // An atom stays positive, with strict comparisons rewritten, and is prepended to every
         // branch of the rest.
         val normphi = natint_normalize(phi)
         clausify_antsuc(rest, sucli, level) map {pr => normphi::pr}
       }
  }

  def clausify_suc(sucli: List[Expr], level: Int) : List[List[Expr]] = sucli match {
    // An empty succedent leaves one open branch with no literals.
    case Nil => List(Nil)
    case phi::rest =>
      dialog_fct.checkInterrupted()
      // The mirror of the antecedent: false is dropped, true closes, negation and implication move
      // formulas to the antecedent, and disjunction splits in place.
      if(phi.falsep) clausify_suc(rest, level)
      else if(phi.truep) Nil
      else if(phi.negp) clausify_antsuc(List(phi.fma), rest, level)
      else if(phi.disp) clausify_suc(phi.fma1::phi.fma2::rest, level)
      else if(phi.impp) clausify_antsuc(List(phi.fma1), phi.fma2::rest, level)
      else if(phi.conp) {
        // Past the cap a succedent conjunction is kept as ¬phi, so the clause stays in antecedent
        // form.
        val phiprems = if(level<2) primitive.FlatMap((psi: Expr) => clausify_suc(List(psi), level + 1), phi.split_conjunction)
                       else List(List(mkneg(phi)))
        mapappend(phiprems, clausify_suc(rest, level))
      }
      else if(phi.equivp) mapappend(if(level<2) clausify_antsuc(List(phi.fma1), List(phi.fma2), level + 1) ::: clausify_antsuc(List(phi.fma2), List(phi.fma1), level + 1)
                                    else List(List(mkneg(phi))), clausify_suc(rest, level))
      else if(phi.itep) mapappend(if(level<2) clausify_antsuc(List(phi.fma1), List(phi.fma2), level + 1) ::: clausify_suc(List(phi.fma1, phi.fma3), level + 1)
      else List(List(mkneg(phi))), clausify_suc(rest, level))
      else clausify_suc(rest, level) map {
        pr => natint_negate(phi)::pr
      }
  }

  /*
  Simplification of the clausification. Notice that there is no need to split the succedent antecedent branches
  in this setting.
  */
  def fma_to_clfmas(phi : Expr, level : Int) : List[(Expr, Boolean)]=
  {
    dialog_fct.checkInterrupted()
    // This function reads phi as a succedent formula and negfma_to_clfmas as an antecedent one.
    // Each returned literal is flagged true only if it was reached at level 0, without passing a
    // conjunction, equivalence or if-then-else. For example, a ∨ ¬b gives (¬a, true) and (b,
    // true), while a ∧ b flags both false.
    if(phi.negp) negfma_to_clfmas(phi.fma, level)
    else if(phi.disp) fma_to_clfmas(phi.fma1, level) ::: fma_to_clfmas(phi.fma2, level)
    else if(phi.impp) negfma_to_clfmas(phi.fma1, level) ::: fma_to_clfmas(phi.fma2, level)
    else if(phi.conp) if(level<2) fma_to_clfmas(phi.fma1, level + 1)::: fma_to_clfmas(phi.fma2, level + 1)
    else List((natint_negate(phi), false))
    else if(phi.equivp) if(level<2) fma_to_clfmas(phi.fma1, level + 1) ::: fma_to_clfmas(phi.fma2, level + 1) :::
                                      negfma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma2, level + 1)
    else List((natint_negate(phi), false))
    else if(phi.itep) if(level<2) fma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma1, level + 1) :::
                                    fma_to_clfmas(phi.fma2, level + 1) ::: fma_to_clfmas(phi.fma3, level + 1)
    else List((natint_negate(phi), false))
    else List((natint_negate(phi), if(level==0) true else false))
  }

  def negfma_to_clfmas(phi : Expr, level : Int) : List[(Expr, Boolean)]=
  {
    dialog_fct.checkInterrupted()
    // Only conjunction splits without raising the level here; past the cap the formula is returned
    // unnormalized and flagged false.
    if(phi.negp) fma_to_clfmas(phi.fma, level)
    else if(phi.conp) negfma_to_clfmas(phi.fma1, level) ::: negfma_to_clfmas(phi.fma2, level)
    else if(phi.impp) if(level<2) fma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma2, level + 1) else List((phi, false))
    else if(phi.disp) if(level<2) negfma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma2, level + 1) else List((phi, false))
    else if(phi.equivp) if(level<2) fma_to_clfmas(phi.fma1, level + 1) ::: fma_to_clfmas(phi.fma2, level + 1) :::
                                      negfma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma2, level + 1)
    else List((phi, false))
    else if(phi.itep) if(level<2) fma_to_clfmas(phi.fma1, level + 1) ::: negfma_to_clfmas(phi.fma1, level + 1) :::
                                    negfma_to_clfmas(phi.fma2, level + 1) ::: negfma_to_clfmas(phi.fma3, level + 1)
    else List((phi, false))
    else List((natint_normalize(phi), if(level==0) true else false))
  }

}
