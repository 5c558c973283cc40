package kiv.prog

import kiv.basic.Typeerror
import kiv.expr.{ConcreteApl, ConcreteFpl, ConcretePdl, ConcreteProcdecl, CvarsApl, CvarsPdl, CvarsProcdecl, Expr, Type, Xov}
import kiv.printer.prettyprint.lformat
import kiv.signature.Sigentry
import kiv.util.KivType

/** The types of the value, var (reference) and out parameters of a procedure. */
case class Mode(mvalueparams : List[Type], mvarparams : List[Type], moutparams : List[Type]) extends KivType with kiv.latex.LatexSpecificationMode with kiv.spec.ApplyMorphismMode

/** A procedure symbol of the signature. */
case class Proc(procsym : Symbol, mode : Mode, functp : Boolean, determp : Boolean) extends KivType with Sigentry with kiv.latex.LatexSpecificationProc with kiv.spec.ApplyMorphismProc {
  def entrysym : Symbol = procsym
}

/** Actual parameters of a call: value, var and out parameters. */
case class Apl(avalueparams : List[Expr], avarparams : List[Expr], aoutparams : List[Expr]) extends KivType with ConcreteApl with CvarsApl with DetermApl with GlobvarsCalledprocsApl {
  def mode : Mode = Mode(avalueparams.map(_.typ), avarparams.map(_.typ), aoutparams.map(_.typ))
}

/** Formal parameters of a procedure declaration; the x-lists may hold metavariables in patterns. */
case class Fpl(xfvalueparams : List[Expr], xfvarparams : List[Expr], foutparams : List[Xov]) extends KivType with ConcreteFpl with DetermFpl with GlobvarsCalledprocsFpl with kiv.spec.ApplyMorphismFpl {
  private def xovs(l : List[Expr]) : List[Xov] =
    if (l.forall(_.xovp)) l.asInstanceOf[List[Xov]]
    else throw Typeerror(List(lformat("Nonvariables ~A in formal parameters", l), "Type error in Fpl"))
  def fvalueparams : List[Xov] = xovs(xfvalueparams)
  def fvarparams : List[Xov] = xovs(xfvarparams)
  def mode : Mode = Mode(xfvalueparams.map(_.typ), xfvarparams.map(_.typ), foutparams.map(_.typ))
}

abstract class Procdecl extends KivType with CallsProcdecl with ConcreteProcdecl with CvarsProcdecl with DetermProcdecl with GlobvarsCalledprocsProcdecl {
  def procdeclcp = false
  def preprocdeclcp = false
  def proc : Proc
  def prog : Prog
  def procsym : Symbol = proc.procsym
  def abstraction : Abstraction = throw Typeerror(List(simpleClassName + ".abstraction undefined"))
}

/**
 * A checked procedure declaration (built by procpdlconstrs.mkprocdeclc): the body with the global
 * variables it uses, whether it is functional and the procedures it calls (None when unknown).
 */
case class Procdeclc(proc : Proc, fpl : Fpl, override val prog : Prog, globvars : Option[List[Expr]],
                     functionalflag : Boolean, calledprocsyms : Option[List[Symbol]]) extends Procdecl with kiv.spec.ApplyMorphismProcdeclc with kiv.spec.ApplyMappingProcdeclc {
  override def procdeclcp = true
  override def abstraction : Abstraction = Abstractionc(fpl, prog, globvars, functionalflag, calledprocsyms)
}

/**
 * A procedure declaration as read, before it is checked: precondition, formal parameters, body,
 * modified variables and an optional variant.
 */
case class Preprocdeclc(proc : Proc, pre : Expr, decl : Fpl, override val prog : Prog, mod : List[Xov],
                        mbvariant : Option[Expr]) extends Procdecl {
  override def preprocdeclcp = true
}

/** A list of procedure declarations, whether all are functional, and their global variables. */
case class Pdl(procdecllist1 : List[Procdecl], functp : Boolean, globvars_pdl : Option[List[Expr]]) extends KivType with ConcretePdl with CvarsPdl with GlobvarsCalledprocsPdl with kiv.latex.LatexPdl
