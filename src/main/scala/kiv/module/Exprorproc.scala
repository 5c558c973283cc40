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
  /** cs with the operations and variables of the expression, or with the procedure. */
  def cursig(cs : kiv.signature.Currentsig) : kiv.signature.Currentsig = this match {
    case Isexpr(e) => cs.add_entries(e.sigentries_expr)
    case Isproc(p) => cs.add_entry(p)
  }
}
case class Isexpr(override val expr : Expr) extends Exprorproc {
  override def isexprp = true
}
case class Isproc(override val proc : Proc) extends Exprorproc {
  override def isprocp = true
}
