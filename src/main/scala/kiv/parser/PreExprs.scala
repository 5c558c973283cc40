package kiv.parser

import kiv.basic.Typeerror
import kiv.expr._
import kiv.signature.globalsig
import kiv.util.KivType

/** An expression as the parser builds it, before its polymorphic types are resolved. */
trait PreExpr extends KivType with SourceLocation {
  // only subclasses that carry types answer this
  def typelist : List[Type] = throw Typeerror(List(simpleClassName + ".typelist undefined"))
}

/** A variable: a typed Xov or a polymorphic one whose type the Environment gives. */
trait PreAnyXov extends KivType with SourceLocation

// Variables, operations and numbers also stand in patterns.
case class PreXov(xov : Xov) extends PreExpr with PrePatExpr with PreAnyXov {
  override def typelist = List(xov.typ)
}
case class PrePolyXov(polyxovsym : Symbol) extends PreExpr with PrePatExpr with PreAnyXov {
  override def typelist = super[PreExpr].typelist
}
/** stv is the type to be resolved; oplist holds the declared operations of that name. */
case class PreOp(opsym : Symbol, stv : PreType, oplist : List[Op]) extends PreExpr with PrePatExpr {
  override def typelist = oplist.map(_.typ)
}
case class PreNumint(numint : BigInt, stv : PreType) extends PreExpr with PrePatExpr {
  override def typelist = super[PreExpr].typelist
}
case class PreNumstring(numstring : String, typ : Type) extends PreExpr with PrePatExpr {
  override def typelist = List(typ)
}
case class PreLaststep() extends PreExpr with PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PreBlocked() extends PreExpr with PrePatExpr {
  override def typelist = List(globalsig.bool_type)
}

// Monomorphic forms; only their PrePoly counterparts are converted.
case class PreAp(expr : PreExpr, exprlist : List[PreExpr]) extends PreExpr
case class PreLambda(xovlist : List[PreAnyXov], expr : PreExpr) extends PreExpr
case class PreAll(xovlist : List[PreAnyXov], expr : PreExpr) extends PreExpr
case class PreEx(xovlist : List[PreAnyXov], expr : PreExpr) extends PreExpr

case class PreStar(fma : PreExpr) extends PreExpr
case class PrePrime(xov : PreAnyXov) extends PreExpr
case class PreDprime(xov : PreAnyXov) extends PreExpr
case class PreOldXov(xov : PreAnyXov) extends PreExpr

case class PreUnless(fma1 : PreExpr, fma2 : PreExpr) extends PreExpr
case class PreUntil(fma1 : PreExpr, fma2 : PreExpr) extends PreExpr
case class PreSustains(fma1 : PreExpr, fma2 : PreExpr) extends PreExpr
case class PreTlprefix(fma1 : PreExpr, fma2 : PreExpr) extends PreExpr
case class PreAlw(fma : PreExpr) extends PreExpr
case class PreEv(fma : PreExpr) extends PreExpr
case class PreSnx(fma : PreExpr) extends PreExpr
case class PreWnx(fma : PreExpr) extends PreExpr
case class PrePall(fma : PreExpr) extends PreExpr
case class PrePex(fma : PreExpr) extends PreExpr

case class PreVarprogexpr(xovlist : List[PreAnyXov], prog : PreProg) extends PreExpr
case class PreRgbox(xovlist : List[PreAnyXov], rely : PreExpr, guar : PreExpr, inv : PreExpr, prog : PreProg,
                    fma : PreExpr) extends PreExpr
case class PreRgdia(xovlist : List[PreAnyXov], rely : PreExpr, guar : PreExpr, inv : PreExpr, prog : PreProg,
                    fma : PreExpr) extends PreExpr
case class PreSdia(prog : PreProg, fma : PreExpr) extends PreExpr
case class PreDia(prog : PreProg, fma : PreExpr) extends PreExpr
case class PreBox(prog : PreProg, fma : PreExpr) extends PreExpr
