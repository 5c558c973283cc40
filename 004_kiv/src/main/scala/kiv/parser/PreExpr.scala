/*
 * Parser-level nodes for polymorphic application, lambda and quantifiers, where both quantifiers
 * report the boolean type.
 */
package kiv.parser

import kiv.basic._
import kiv.expr._
import kiv.signature._

case class PrePolyAp(expr:PreExpr,exprlist:List[PreExpr]) extends PreExpr {
  /**
   * Asking an application for its type list always fails with a Typeerror naming this class.
   */
  override def typelist: List[Type] = throw Typeerror(List(simpleClassName + ".typelist undefined"))
}
case class PrePolyLambda(xovlist:List[PreAnyXov],expr:PreExpr) extends PreExpr 
case class PrePolyAll(xovlist:List[PreAnyXov],expr:PreExpr) extends PreExpr {
  override def typelist = List(globalsig.bool_type)
}
case class PrePolyEx(xovlist:List[PreAnyXov],expr:PreExpr) extends PreExpr {
  override def typelist = List(globalsig.bool_type)
}
