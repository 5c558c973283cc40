/*
 * Holds needed and forbidden formulas for antecedent and succedent, a name and rule arguments;
 * convertSave always throws a Fileerror, and modspec11nap returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr
import kiv.rule.Rulearg

case class Modspec11na(neededantfmas : List[Expr], neededsucfmas : List[Expr], forbiddenantfmas : List[Expr], forbiddensucfmas : List[Expr],
						  modspecname : String,
						  ruleargs : Rulearg)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec11na (should have been converted by container)"))
 override def modspec11nap = true
}
