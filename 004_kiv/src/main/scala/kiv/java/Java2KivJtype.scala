/*
 * Converts a Jtype to KIV expressions: either jtype2expr wrapped in a Jktype with an empty string,
 * or the class name of the type.
 */
package kiv.java

import JavaConstrs._
import javafct._

trait Java2KivJtype {self : Jtype =>
  // Type conversion to Kiv
  def type2jk(jki : Jkinfo) : Jktype = mkjktype(jtype2expr, "")
  def type2jkexpr[A](jki : Jkinfo) : kiv.expr.Expr = type2jk(jki).expr
  def classtype2jk : kiv.expr.Expr = jtype2expr
  def classtype2jkclassname : kiv.expr.Expr = classname2jk(classname_type(this))
}
