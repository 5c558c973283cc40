/*
 * Holds needed antecedent and succedent formulas, a lemma name and a substitution given as two
 * expression lists; saving throws a Fileerror, and modspecip returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspeci(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						  modspeclemmaname : String,

						  modspecsubst : (List[Expr], List[Expr]))
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspeci (should have been converted by container)"))
 override def modspecip = true
}
