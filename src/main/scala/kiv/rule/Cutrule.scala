package kiv.rule

import kiv.mvmatch.PatExpr
import kiv.util.KivType

/**
 * A cut rule made of a lemma: when an expression matching the condition occurs in a goal, the
 * goal may be split by cases on the formula; local rules come from the lemmas of the current base.
 */
case class Cutrule(cutcondexpr : PatExpr, cutfma : PatExpr, cutlocalp : Boolean) extends KivType
