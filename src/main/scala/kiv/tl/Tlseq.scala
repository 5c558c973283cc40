package kiv.tl

import kiv.expr.Expr
import kiv.util.KivType

/** A temporal goal: the formula phi is to be shown under the conjunction of assumptions env. */
case class Tlseq(env : Expr, phi : Expr) extends KivType
