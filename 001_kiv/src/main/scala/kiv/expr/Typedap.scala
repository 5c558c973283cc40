/*
 * Application of fct to termlist, with the explicit type list aptypelist.
 */
package kiv.expr

case class Typedap(override val fct:Expr, override val aptypelist:List[Type], override val termlist:List[Expr]) extends Expr {
  override def typedapp = true
}
