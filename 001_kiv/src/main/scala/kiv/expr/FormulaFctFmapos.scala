/*
 * Picks the formula at a 1-based position from a sequent's antecedent or succedent and returns it
 * with the remaining formulas. The second method keeps the formulas before and after it as
 * separate lists, with Nil as the prefix for the untouched side.
 */
package kiv.expr

import kiv.proof.Seq
import kiv.util.listfct
import kiv.rule.Fmapos

trait FormulaFctFmapos {self: Fmapos =>

  /** takes a fma-position and a sequent and return the formla and the rest fo the ant and suc lists
    */
  def get_fma_and_rest(seq: Seq): (Expr, List[Expr], List[Expr]) = {
    val pos = self.thepos
    val ant_fmas = seq.ant
    val suc_fmas = seq.suc
    if(self.theloc.leftlocp) {
      // thepos counts from 1, so 0 or a position past the list's end throws.
      val phi = ant_fmas(pos - 1)
      val rest_ant = listfct.remove_element(pos, ant_fmas)
      (phi, rest_ant, suc_fmas)
    }
    else {
      val phi = suc_fmas(pos - 1)
      val rest_suc = listfct.remove_element(pos, suc_fmas)
      (phi, ant_fmas, rest_suc)
    }
  }

  def get_any_fma_and_rest(seq: Seq): (Expr, (List[Expr], List[Expr]), (List[Expr], List[Expr])) = {
    val pos = self.thepos
    val ant_fmas = seq.ant
    val suc_fmas = seq.suc
    if(self.theloc.leftlocp) {
      val phi = ant_fmas(pos - 1)
      // For pos 3 in five formulas, take(2) keeps the first two and drop(3) the last two.
      val rest_ant1 = ant_fmas.take(pos - 1)
      val rest_ant2 = ant_fmas.drop(pos)
      (phi, (rest_ant1, rest_ant2), (Nil, suc_fmas))
    }
    else {
      val phi = suc_fmas(pos - 1)
      val rest_suc1 = suc_fmas.take(pos - 1)
      val rest_suc2 = suc_fmas.drop(pos)
      (phi, (Nil, ant_fmas), (rest_suc1, rest_suc2))
    }
  }

}
