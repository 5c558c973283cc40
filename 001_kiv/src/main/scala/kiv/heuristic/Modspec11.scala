/*
 * Keeps needed antecedent and succedent formulas with a name; convertSave always throws a
 * Fileerror, while modspec11p returns true.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import kiv.expr.Expr

case class Modspec11(neededantfmas : List[Expr], neededsucfmas : List[Expr], modspecname : String)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspec11 (should have been converted by container)"))
 override def modspec11p = true
}
