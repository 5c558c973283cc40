/*
 * Carries needed and forbidden formulas, a rule name, rule arguments and two flags as plain
 * expressions, and turns them into pattern entries by wrapping each formula with PE. It cannot be
 * saved itself, because convertSave throws a Fileerror.
 */
package kiv.heuristic

import kiv.basic.Fileerror
import PatternEntry.{PE, PRA}

case class Modspecintern(neededantfmas : List[kiv.expr.Expr], neededsucfmas : List[kiv.expr.Expr], forbiddenantfmas : List[kiv.expr.Expr], forbiddensucfmas : List[kiv.expr.Expr],

						 rulename : String,

						 ruleargs : kiv.rule.Rulearg,

						 modspecbool1 : Boolean, modspecbool2 : Boolean)
     extends PatternEntry {
 override def convertSave : (String, List[Any]) =
   throw new Fileerror(List("Cannot save Modspecintern (should have been converted by container)"))

 /**
  * Builds a Specific by mapping each of the four formula lists through PE and the rule arguments
  * through PRA, copying both flags unchanged; convert_to_patorpatinst reuses it when modspecbool1
  * is true.
  */
 override def convert_to_pattern : Specific = Specific(neededantfmas.map(PE), neededsucfmas.map(PE), forbiddenantfmas.map(PE), forbiddensucfmas.map(PE),
						rulename,
						PRA(ruleargs),
						modspecbool1,
						modspecbool2)
 // the first flag decides between a plain pattern and an instantiated one
 override def convert_to_patorpatinst : PatternEntry = if (modspecbool1) convert_to_pattern
	     else SpecificInst(neededantfmas.map(PE), neededsucfmas.map(PE), forbiddenantfmas.map(PE), forbiddensucfmas.map(PE),
				rulename,
				ruleargs,
				modspecbool1,
				modspecbool2)
 override def modspecinternp = true
}
