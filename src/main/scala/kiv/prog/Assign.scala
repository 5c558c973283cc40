package kiv.prog

import kiv.basic.Typeerror
import kiv.expr.{ConcreteAssign, ConcreteVdecl, CvarsAssign, CvarsVdecl, Expr, Xov}
import kiv.printer.prettyprint.lformat
import kiv.util.KivType

/** An assignment of a parallel assignment: x := t, x := ? (random) or x :∈ t (choose). */
abstract class Assign extends KivType with ConcreteAssign with CvarsAssign with ProgConstrsAssign with GlobvarsCalledprocsAssign with DetermAssign with SubstReplAssign {
  def asgp = false
  def rasgp = false
  def casgp = false
  def xvar : Expr
  def term : Expr = throw Typeerror(List(simpleClassName + ".term undefined"))
  /** The assigned variable; xvar may be a metavariable in patterns. */
  def vari : Xov = xvar match {
    case x : Xov => x
    case _ => throw Typeerror(List(lformat("vari: Nonvariable ~A", xvar), "Type error in vari"))
  }
}

case class Asg(xvar : Expr, override val term : Expr) extends Assign { override def asgp = true }
case class Rasg(xvar : Expr) extends Assign { override def rasgp = true }
case class Casg(xvar : Expr, override val term : Expr) extends Assign { override def casgp = true }

/** A declaration of a local variable: var x = t, or var x = ? (random). */
abstract class Vdecl extends KivType with ConcreteVdecl with CvarsVdecl with ProgConstrsVdecl with DetermVdecl with GlobvarsCalledprocsVdecl with kiv.spec.ApplyMorphismVdecl
    with RemnumexprVdecl with SubstReplVdecl with VarsVdecl with AcmatchVdecl with DLTLprogpVdecl with CallstoChooseVdecl with BoundVdecl with kiv.spec.ApplyMappingVdecl {
  def vardeclp = false
  def rvardeclp = false
  def xvar : Expr
  def term : Expr = throw Typeerror(List(simpleClassName + ".term undefined"))
  def vari : Xov = xvar match {
    case x : Xov => x
    case _ => throw Typeerror(List(lformat("vari: Nonvariable ~A", xvar), "Type error in vari"))
  }
}

case class Vardecl(xvar : Expr, override val term : Expr) extends Vdecl { override def vardeclp = true }
case class Rvardecl(xvar : Expr) extends Vdecl { override def rvardeclp = true }
