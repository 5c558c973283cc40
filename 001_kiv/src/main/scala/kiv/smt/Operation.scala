/*
 * Wraps an expression that is an Op, Numint or Numstring and gives uniform access to its symbol
 * text, type, parameter and return types; the companion's implicit conversions let an Operation
 * stand wherever an Op is expected.
 */
package kiv.smt

import kiv.basic.Brancherror
import kiv.expr._

case class Operation(private val expr: Expr) {
  def toOp = expr.asInstanceOf[Op]
  def toNumint = expr.asInstanceOf[Numint]
  def toExpr = expr
  def isOp = expr.isInstanceOf[Op]
  /**
   * Goes through toOp, so on a Numint or Numstring this throws a ClassCastException instead of
   * returning false.
   */
  def isConstant = toOp.typ.isInstanceOf[Sort]
  def is_numint = expr.isInstanceOf[Numint]
  def is_numstring = expr.isInstanceOf[Numstring]
  def paramTypes : List[Type] = expr.typ match {
    case _ : Sort => List()
    case Funtype(paramSorts, _) => paramSorts
  }
  def returnType : Type = expr.typ match {
    case returnSort : Sort => returnSort
    case Funtype(_, returnSort) => returnSort
  }
  def symstring = expr match {
    case Op(sym, _, _, _) => sym.name
    case num : Numint => num.numint.toString()
    case str : Numstring => str.numstring
    case _ => throw Brancherror()
  }

  def typ : Type = expr match {
    case Op(sym, typ, _, _) => typ
    case num : Numint => num.numtype
    case str : Numstring => str.numtype
    case _ => throw Brancherror()
  }

}

object Operation {
  implicit def toOp(op : Operation) : Op = op.toOp
  implicit def toOp(op : Option[Operation]) : Option[Op] = op.map(_.toOp)
}
