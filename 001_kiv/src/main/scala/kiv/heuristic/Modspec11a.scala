/*
 * Holds needed antecedent and succedent formulas, a name and rule arguments; convertSave always
 * throws a Fileerror and modspec11ap returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr
import kiv.rule.Rulearg

case class Modspec11a(neededantfmas : List[Expr], neededsucfmas : List[Expr], modspecname : String, ruleargs : Rulearg)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec11a (should have been converted by container)"))
 override def modspec11ap = true
}
