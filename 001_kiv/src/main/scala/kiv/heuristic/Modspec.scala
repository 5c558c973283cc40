/*
 * Holds needed antecedent and succedent formulas with a name; convertSave always throws a
 * Fileerror, and modspecp answers true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspec(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						 modspecname : String)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec (should have been converted by container)"))

 override def modspecp = true
}
