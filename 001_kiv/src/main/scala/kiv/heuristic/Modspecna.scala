/*
 * Holds needed and forbidden formulas for antecedent and succedent, a name and rule arguments;
 * convertSave always throws a Fileerror, and modspecnap returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr
import kiv.rule.Rulearg

case class Modspecna(neededantfmas : List[Expr], neededsucfmas : List[Expr], forbiddenantfmas : List[Expr], forbiddensucfmas : List[Expr],
						  modspecname : String,
						  ruleargs : Rulearg)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspecna (should have been converted by container)"))
 override def modspecnap = true
}
