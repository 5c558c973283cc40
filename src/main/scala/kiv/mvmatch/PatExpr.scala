package kiv.mvmatch

import kiv.basic.Typeerror
import kiv.expr.{ExprorPatExpr, Type}

/**
 * Patterns: expressions that may hold metavariables. The metavariables and the concrete
 * expressions are Exprs mixing this in; PatAp applies a pattern to patterns.
 */
trait PatExpr extends ExprorPatExpr with kiv.expr.TopfctvarPatExpr with PatmatchPatExpr {
  def patfct : PatExpr = throw Typeerror(List(simpleClassName + ".patfct undefined"))
  def pattermlist : List[PatExpr] = throw Typeerror(List(simpleClassName + ".pattermlist undefined"))
}

trait PatFl
trait PatVl
trait PatVdl

case class PatAp(override val patfct : PatExpr, override val pattermlist : List[PatExpr]) extends PatExpr {
  override def typ : Type = patfct.typ.typ
}
