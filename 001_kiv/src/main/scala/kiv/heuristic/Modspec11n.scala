/*
 * Holds needed and forbidden formulas for antecedent and succedent plus a name; convertSave always
 * throws a Fileerror, and modspec11np returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspec11n(neededantfmas : List[Expr], neededsucfmas : List[Expr], forbiddenantfmas : List[Expr], forbiddensucfmas : List[Expr],
						  modspecname : String)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec11n (should have been converted by container)"))
 override def modspec11np = true
}
