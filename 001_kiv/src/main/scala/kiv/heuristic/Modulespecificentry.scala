package kiv.heuristic

import kiv.rule.Rulearg
import kiv.expr.Expr
import kiv.basic.Fileerror

/**
 * Modulespecificentry
 * Can have several formulas in the ante and the succ.
 */
case class Modulespecificentry(neededantfmas : List[Expr], neededsucfmas : List[Expr],
						 forbiddenantfmas : List[Expr], forbiddensucfmas : List[Expr],
						 rulename : String,
						 ruleargs : Rulearg)
     extends PatternEntry {
 /**
  * Always throws, so the container must replace this entry with a saveable one before any save.
  */
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modulespecificentry (should have been converted by container)"))
}
