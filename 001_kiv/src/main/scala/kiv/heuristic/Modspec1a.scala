/*
 * Stores needed antecedent and succedent formulas, a name and rule arguments; saving always throws
 * a Fileerror, and modspec1ap answers true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr
import kiv.rule.Rulearg

case class Modspec1a(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						  modspecname : String,
						  ruleargs : Rulearg)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec1a (should have been converted by container)"))
 override def modspec1ap = true
}
