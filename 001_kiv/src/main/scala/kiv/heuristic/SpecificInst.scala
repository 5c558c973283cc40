/*
 * Pattern entry with pattern formulas but a concrete Rulearg; it saves under the InstPattern
 * loader name, whose convertLoad rebuilds it from eight fields.
 */
package kiv.heuristic

import kiv.rule.Rulearg
import kiv.mvmatch.PatExpr
import kiv.basic.Fileerror

case class SpecificInst(neededantpatfmas : List[PatExpr], neededsucpatfmas : List[PatExpr], forbiddenantpatfmas : List[PatExpr], forbiddensucpatfmas : List[PatExpr],
						  patrulename : String, ruleargs : Rulearg, modspecunique: Boolean, modspeconce: Boolean)
     extends PatternEntry {
 // saved under the name of the InstPattern loader
 override def convertSave : (String, List[Any]) = ("kiv.heuristic.InstPattern", factors)
 /**
  * The rule arguments are a plain Rulearg rather than a PatRulearg, so no Specific can be built
  * here and asking for one throws a Fileerror.
  */
 override def convert_to_pattern : PatternEntry = throw new Fileerror(List("Cannot convert SpecificInst to Specific in convert_to_pattern"))
 override def convert_to_patorpatinst = this
 override def specificinstp = true
}
