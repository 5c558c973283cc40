/*
 * Stores needed antecedent and succedent formulas, a lemma name and a pair of expression lists as
 * substitution; convertSave throws a Fileerror, and modspeci1p returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspeci1(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						  modspeclemmaname : String,

						  modspecsubst : (List[Expr], List[Expr]))
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspeci1 (should have been converted by container)"))
 override def modspeci1p = true
}
