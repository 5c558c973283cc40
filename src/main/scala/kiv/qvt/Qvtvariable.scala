package kiv.qvt

import kiv.basic.Typeerror
import kiv.expr.{Expr, SubstReplQvtliteral, SubstReplQvtvariable, SubstReplQvtvariabledeclaration, VarsQvtvariable, VarsQvtvariabledeclaration, Xov}
import kiv.latex.LatexJavaQvtvariabledeclaration
import kiv.prog.{AsgvQvtvariable, AsgvQvtvariabledeclaration}
import kiv.util.KivType

/** Types of QVT expressions. */
abstract class Qvttype extends KivType
case object Qvtvoidtype extends Qvttype
case object Qvtundeterminedtype extends Qvttype

/** Signatures of QVT operations and mappings. */
abstract class Qvtsignature extends KivType

/** A QVT variable: a program variable (local variable) or a named model variable. */
abstract class Qvtvariable extends KivType with VarsQvtvariable with SubstReplQvtvariable with AsgvQvtvariable {
  def qvtlocvarp: Boolean = false
  def qvtvarp: Boolean = false
  def qvtlocvar: Xov = throw new Typeerror(List(simpleClassName + ".qvtlocvar undefined"))
  def qvtname: String = throw new Typeerror(List(simpleClassName + ".qvtname undefined"))
  def qvttype: Qvttype
}
case class Qvtlocvar(override val qvtlocvar: Xov, qvttype: Qvttype) extends Qvtvariable { override def qvtlocvarp = true }
case class Qvtvar(override val qvtname: String, qvttype: Qvttype) extends Qvtvariable { override def qvtvarp = true }

case class Qvtvariabledeclaration(qvtvariable: Qvtvariable, qvtinits: List[Qvtexpression]) extends KivType
  with VarsQvtvariabledeclaration with SubstReplQvtvariabledeclaration with AsgvQvtvariabledeclaration
  with LatexJavaQvtvariabledeclaration

/** Literals; a logic literal holds a formula or term. */
abstract class Qvtliteral extends KivType with SubstReplQvtliteral {
  def qvtlogicliteralp: Boolean = false
  def expr: Expr = throw new Typeerror(List(simpleClassName + ".expr undefined"))
}
case class Qvtlogicliteral(override val expr: Expr) extends Qvtliteral { override def qvtlogicliteralp = true }
case object Qvtnullliteral extends Qvtliteral

/** A QVT transformation file, the goal of a Qvtfilegoal. */
abstract class Qvtfile extends KivType

/** An Ecore metamodel package, the goal of an Ecoremetamodelgoal. */
abstract class Epackage extends KivType

trait QvtSpeclemmabasesList { self: kiv.lemmabase.SpeclemmabasesList => }
