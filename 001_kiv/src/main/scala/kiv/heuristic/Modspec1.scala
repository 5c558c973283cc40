/*
 * Stores needed antecedent and succedent formulas plus a name; saving always throws a Fileerror,
 * and modspec1p returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspec1(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						 modspecname : String)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec1 (should have been converted by container)"))
 override def modspec1p = true
}
