package kiv.heuristic

import kiv.basic.Typeerror
import kiv.command.PatternsPatternEntry
import kiv.expr.Expr
import kiv.latex.LatexPrintPatternEntry
import kiv.mvmatch.{PatAp, PatExpr, PatRulearg}
import kiv.rule.Rulearg
import kiv.util.KivType

/**
 * An entry of the module specific patterns: the formulas a goal must (not) contain and the rule to
 * apply then. The user forms (Modspec ...) are converted to Modspecintern, which converts to the
 * patterns Specific or SpecificInst that the pattern heuristic matches.
 */
abstract class PatternEntry extends KivType with PatternsPatternEntry with LatexPrintPatternEntry {
  def modspecp = false
  def modspec1p = false
  def modspec11p = false
  def modspecnp = false
  def modspec1np = false
  def modspec11np = false
  def modspecap = false
  def modspec1ap = false
  def modspec11ap = false
  def modspecnap = false
  def modspec1nap = false
  def modspec11nap = false
  def modspecip = false
  def modspeci1p = false
  def modspeci11p = false
  def modspecinternp = false
  def specificp = false
  def specificinstp = false

  def convert_to_pattern : PatternEntry = throw Typeerror(List(simpleClassName + ".convert_to_pattern undefined"))
  def convert_to_patorpatinst : PatternEntry = throw Typeerror(List(simpleClassName + ".convert_to_patorpatinst undefined"))
}

object PatternEntry {
  /** The pattern of an expression: an application becomes the application of the patterns. */
  def PE(expr : Expr) : PatExpr = expr match {
    case pat : PatExpr => pat
    case _ if expr.app => PatAp(PE(expr.fct), expr.termlist.map(PE))
    case _ => throw Typeerror(List("PatternEntry.PE: no pattern for " + expr))
  }

  /** The pattern of a rule argument. */
  def PRA(rulearg : Rulearg) : PatRulearg = rulearg match {
    case pat : PatRulearg => pat
    case _ => throw Typeerror(List("PatternEntry.PRA: no pattern for " + rulearg))
  }
}
