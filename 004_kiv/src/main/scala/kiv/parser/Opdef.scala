/*
 * Operator definition holding a type, an integer priority and an optional domain Expr; pretype
 * recomputes its value from typ on every call.
 */
package kiv.parser
import kiv.util._
import kiv.expr._



case class Opdef(opdefsym : Symbol, typ : Type, prioint : Int, optdomain : Option[Expr], opcomment : String) extends KivType
{def pretype = typ.typetopretype}
