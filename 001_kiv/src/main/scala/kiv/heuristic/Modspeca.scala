/*
 * Keeps needed antecedent and succedent formulas, a name and rule arguments; convertSave always
 * throws a Fileerror, and modspecap returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspeca(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						  modspecname : String,
						  ruleargs : kiv.rule.Rulearg)
 extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspeca (should have been converted by container)"))
 override def modspecap = true
}
