/*
 * Defines the abstract syntax of programs. The abstract base Prog gives every construct a test
 * that returns false and an accessor for each part that throws a Typeerror. Each case class
 * overrides the test of its own construct and binds its parts by overriding the matching accessors
 * as constructor vals. Code therefore checks a test such as whilep before it reads bxp or prog.
 * Choose has its own save and load pair: it is saved as four fields with Abort in the last slot,
 * and loading gives back a Choose or a Fullchoose depending on that slot.
 */
package kiv.prog

import kiv.basic.{Fileerror, Typeerror}
import kiv.expr.{ConcreteProg, CvarsProg, Expr, ParsubstProg, Vl, Vl1, Xov}
import kiv.java.RewriteJavaProg
import kiv.qvt.Qvtexpression
import kiv.util.KivType

abstract class Prog extends kiv.mvmatch.PatProg with KivType with ProgConstrsProg with DetermProg with GlobvarsCalledprocsProg with AsgvProg with VarsProg with FormulaFctProg with RemnumexprProg
    with kiv.latex.LatexProg with kiv.latex.LatexJavaProg with kiv.java.NormalizeProg with kiv.spec.ApplyMorphismProg with kiv.spec.ApplyMappingProg
    with ConcreteProg with CvarsProg with ParsubstProg with RewriteJavaProg with VariablesProg with SubstReplProg {
  /**
   * Every test is false here, and a case class overrides only the test of its own construct to
   * true. Generic code can dispatch on these tests, as vars_prog and subprogs do, instead of
   * matching each class.
   */
  def parasg1p = false
  def parasg3p = false
  def patparasgp = false
  def compp = false
  def ifp = false
  def itlifp = false
  def whilep = false
  def itlwhilep = false
  def loopp = false
  def callp = false
  def bcallp = false
  def precallp = false
  def vblockp = false
  def labelledp = false
  def choosep = false
  def forallp = false
  def fullchoosep = false
  def porp = false
  def awaitp = false
  def aparp = false
  def sparp = false
  def rparp = false
  def pstarp = false
  def whenp = false
  def exprprogp = false
  def atomp = false
  def breakp = false
  def pmarkerp = false
  def annotationp = false
  def qvtunitp = false
  def javaunitp = false
  def iparp = false
  def iparlp = false
  def iparrp = false
  def iparlbp = false
  def iparrbp = false
  def nfiparp = false
  def nfiparlp = false
  def nfiparrp = false
  def nfiparlbp = false
  def nfiparrbp = false

  /**
   * Shared thrower for the accessors below. Its message joins simpleClassName, a dot, the accessor
   * name and " undefined", so reading a part a construct lacks, such as prog1 on a While, fails
   * with the class in the message.
   */
  private def undef(acc : String) = throw Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def prog : Prog = undef("prog")
  def prog1 : Prog = undef("prog1")
  def prog2 : Prog = undef("prog2")
  def lbl1 : Expr = undef("lbl1")
  def lbl2 : Expr = undef("lbl2")
  def label : Expr = undef("label")
  def vdl : Vdl = undef("vdl")
  def bxp : Expr = undef("bxp")
  def cxp : Expr = undef("cxp")
  def fma : Expr = undef("fma")
  def apl : Apl = undef("apl")
  def procsym : Symbol = undef("procsym")
  def choosevl : Vl = undef("choosevl")
  def forallvl : Vl = undef("forallvl")
  def assignlist1 : List[Assign] = undef("assignlist1")
  def assignlist2 : List[Assign] = undef("assignlist2")
  def parasgmv : Parasgmv = undef("parasgmv")
  def parasgmvsym : Symbol = undef("parasgmvsym")
  def progmvsym : Symbol = undef("progmvsym")
  def assertionlist : List[Assertion] = undef("assertionlist")
  def qvtmodels : List[Xov] = undef("qvtmodels")
  def qvtcontext : Xov = undef("qvtcontext")
  def qvtstring : String = undef("qvtstring")
  def qvtexpr : Qvtexpression = undef("qvtexpr")
  def xjkxov : Expr = undef("xjkxov")
  def jkxov : Xov = undef("jkxov")
}

/**
 * Constructs without parts are singleton objects. They override tests declared in a supertype, and
 * the member named like the object returns the object itself.
 */
case object Skip extends Prog { override def skipp = true; def Skip = this }
case object Abort extends Prog { override def abortp = true; def Abort = this }
case object Pblocked extends Prog { override def pblockedp = true; def Pblocked = this }

/**
 * The constructor vals override the accessors of Prog, so p.prog1 on a Comp gives its first
 * program without a match.
 */
case class Parasg1(override val assignlist1 : List[Assign]) extends Prog { override def parasg1p = true }
case class Comp(override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def compp = true }
case class If(override val bxp : Expr, override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def ifp = true }
case class Itlif(override val bxp : Expr, override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def itlifp = true }
case class While(override val bxp : Expr, override val prog : Prog) extends Prog { override def whilep = true }
case class Itlwhile(override val bxp : Expr, override val prog : Prog) extends Prog { override def itlwhilep = true }
case class Loop(override val prog : Prog, override val cxp : Expr) extends Prog { override def loopp = true }
/**
 * Bcall carries one more expression, cxp, next to the call, and Loop keeps its extra expression in
 * the same accessor.
 */
case class Call(override val proc : Proc, override val apl : Apl) extends Prog { override def callp = true }
case class Bcall(override val proc : Proc, override val apl : Apl, override val cxp : Expr) extends Prog { override def bcallp = true }
/** A call of a procedure that is only known by its symbol, before the signature declares it. */
case class Precall(override val procsym : Symbol, override val apl : Apl) extends Prog { override def precallp = true }
/**
 * Choose has no program for the case that nothing satisfies bxp; Fullchoose holds that program as
 * a fourth part.
 */
case class Choose(override val choosevl : Vl, override val bxp : Expr, override val prog : Prog) extends Prog {
  override def choosep = true
  /** Saved as a choose with ifnone branch abort, as Fullchoose is. */
  override def convertSave : (String, List[Any]) =
    // Only a Vl1 made of plain variables can be saved. For example, Choose(Vl1(List(x)), b, p) is
    // saved as ("kiv.prog.Choose", List(List(x), b, p, Abort)). Any other variable list throws a
    // Fileerror.
    if (choosevl.vl1p && choosevl.varlist1.forall(_.xovp)) ("kiv.prog.Choose", List(choosevl.varlist1, bxp, prog, Abort))
    else throw Fileerror(List("Non-Vl1 or Non-Vars in Choose???"))
}
object Choose {
  /**
   * The loader expects four fields. A fourth field equal to Abort gives a Choose and any other
   * program gives a Fullchoose, so a saved Fullchoose whose last program is Abort loads back as a
   * Choose.
   */
  def convertLoad() : (Int, Array[Any] => Any) = (4, (fields : Array[Any]) => {
    val vl = Vl1(fields(0).asInstanceOf[List[Xov]])
    val (bxp, prog) = (fields(1).asInstanceOf[Expr], fields(2).asInstanceOf[Prog])
    if (fields(3) == Abort) Choose(vl, bxp, prog) else Fullchoose(vl, bxp, prog, fields(3).asInstanceOf[Prog])
  })
}
/** The program run for all values of the variables forallvl that satisfy bxp. */
case class Forall(override val forallvl : Vl, override val bxp : Expr, override val prog : Prog) extends Prog { override def forallp = true }
case class Por(override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def porp = true }
/**
 * Await holds only a test and no program, so subprogs gives it none.
 */
case class Await(override val bxp : Expr) extends Prog { override def awaitp = true }
/**
 * Apar, Spar and Rpar have the same shape and differ only in their test, which code such as
 * vars_prog checks together.
 */
case class Apar(override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def aparp = true }
case class Spar(override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def sparp = true }
case class Rpar(override val prog1 : Prog, override val prog2 : Prog) extends Prog { override def rparp = true }
case class Pstar(override val prog : Prog) extends Prog { override def pstarp = true }
case class When(override val prog : Prog) extends Prog { override def whenp = true }
/**
 * Exprprog wraps a formula as a program; its only part is fma.
 */
case class Exprprog(override val fma : Expr) extends Prog { override def exprprogp = true }
