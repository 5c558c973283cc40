/*
 * Pattern entry whose formulas and rule arguments are already patterns; it is saved under the
 * Pattern loader name together with its factors, and both conversion methods return it unchanged.
 */
package kiv.heuristic

import kiv.mvmatch.PatRulearg
import kiv.mvmatch.PatExpr
import kiv.command.PatternsSpecific

/**
 * Patternspecificentry
 */
case class Specific(neededantpatfmas : List[PatExpr], neededsucpatfmas : List[PatExpr], forbiddenantpatfmas : List[PatExpr], forbiddensucpatfmas : List[PatExpr],
						  patrulename : String, 
						  
						  patruleargs : PatRulearg,
						  
						  modspecunique : Boolean, modspeconce : Boolean)
     extends PatternEntry with PatternsSpecific {
 // saved under the name of the Pattern loader
 override def convertSave : (String, List[Any]) = ("kiv.heuristic.Pattern", factors)

 /**
  * Already in pattern form, so no conversion is needed.
  */
 override def convert_to_pattern = this
 override def convert_to_patorpatinst = this
 override def specificp = true
}
