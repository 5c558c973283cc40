package kiv.util

import kiv.expr.Expr

/** An operation (total or partial) as a parameter of a procedure. */
case class Ppop(op : Expr) extends KivType
