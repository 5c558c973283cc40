package kiv.module

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.latex.LatexSpecificationExprorproc
import kiv.prog.Proc
import kiv.util.KivType

/** What an operation of a parameter is mapped to: an expression or a procedure. */
abstract class Exprorproc extends KivType with LatexSpecificationExprorproc {
  def isexprp = false
  def isprocp = false
  def expr : Expr = throw new Typeerror(List(simpleClassName + ".expr undefined"))
  def proc : Proc = throw new Typeerror(List(simpleClassName + ".proc undefined"))
}
case class Isexpr(override val expr : Expr) extends Exprorproc {
  override def isexprp = true
}
case class Isproc(override val proc : Proc) extends Exprorproc {
  override def isprocp = true
}
