/*
 * Defines the expression tree of terms and formulas: one abstract class that mixes in the traits
 * holding the expression operations, and case classes for operations, variables, applications,
 * binders, numerals and temporal formulas. Code that walks an Expr first asks a kind predicate
 * such as app or allp and only then reads an accessor like fct or vl. Where a class has no type
 * field, its type is derived from its parts. Binders save their variables as a plain list and get
 * a Vl1 back on load.
 */
package kiv.expr

import kiv.basic.Typeerror
import kiv.prog.Prog
import kiv.signature.{Sigentry, globalsig}

/**
 * Terms and formulas. The kind predicates are false and the accessors throw here; each case
 * class overrides the ones that apply to it.
 */
abstract class Expr extends kiv.mvmatch.PatExpr with ExprfunsExpr with ExprConstrsExpr with OpXovConstrsExpr with ExprPartsExpr
    with VarsExpr with FreeExpr with OldvarsExpr with VariablesExpr with SubstReplExpr
    with FormulaFctExpr with TestsFctExpr with RemnumexprExpr with RenameExpr
    with kiv.heuristic.RewriteExpr with kiv.heuristic.RewriteClausesExpr with kiv.heuristic.MvtizeExpr with kiv.proof.AnalyseExpr with kiv.rule.QuantsExpr with ConcreteExpr with CvarsExpr with TopfctvarExpr
    with kiv.prog.DetermExpr with kiv.prog.GlobvarsCalledprocsExpr with kiv.prog.DLTLprogpExpr
    with kiv.latex.LatexSpecificationExpr with kiv.spec.MorphismFctExpr with kiv.spec.WellfoundedExpr
    with kiv.heuristic.ConstructorCutExpr with kiv.java.JkExpr with kiv.java.HierarchyExpr with kiv.java.CastExpr
    with kiv.java.FieldExpr with kiv.java.TrystmExpr with kiv.java.CallsExpr with kiv.java.JumpExpr
    with kiv.java.LiteralizeExpr with kiv.java.AssignExpr with kiv.java.BlocksExpr with kiv.java.FlattenExpr
    with kiv.java.JshowInfoExpr with kiv.java.JswitchstmExpr with kiv.java.RewriteJavaExpr with kiv.java.SemcheckExpr
    with kiv.java.ShortarithExpr with kiv.java.StaticExpr with AcmatchExpr with SubsttermExpr
    with kiv.spec.ApplyMorphismExpr with kiv.spec.ApplyMappingExpr with kiv.latex.LatexBasicExpr with kiv.simplifier.SimplifierExpr with CheckTermExpr {
  /**
   * The defaults never throw, so any predicate can be asked of any Expr; Acmatch.mtch tests app,
   * allp, exp and lambdap before it reads the parts.
   */
  def app = false
  def allp = false
  def exp = false
  def lambdap = false
  def oldxovp = false
  def numexprp = false
  def primep = false
  def dprimep = false
  def boxp = false
  def diap = false
  def sdiap = false
  def rgboxp = false
  def rgdiap = false
  def exprmvp = false
  def termmvp = false
  def xmvp = false
  def progexprp = false
  def typedapp = false
  def varprogexprp = false
  def pallp = false
  def pexp = false
  def alwp = false
  def evp = false
  def starp = false
  def snxp = false
  def wnxp = false
  def sustainsp = false
  def unlessp = false
  def untilp = false
  def tlprefixp = false

  /**
   * undef only builds the Typeerror, and the accessors throw it. Its message is the runtime
   * class's simpleClassName, a dot, the accessor name and " undefined", so a wrong-kind access
   * names the class it was asked of.
   */
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def xovsym : Symbol = throw undef("xovsym")
  def prog : Prog = throw undef("prog")
  def vl : Vl = throw undef("vl")
  def fct : Expr = throw undef("fct")
  def termlist : List[Expr] = throw undef("termlist")
  def aptypelist : List[Type] = throw undef("aptypelist")
  def lambdaexpr : Expr = throw undef("lambdaexpr")
  def numexpr : Expr = throw undef("numexpr")
  def rely : Expr = throw undef("rely")
  def guar : Expr = throw undef("guar")
  def inv : Expr = throw undef("inv")
  def exprmvsym : Symbol = throw undef("exprmvsym")
  def termmvsym : Symbol = throw undef("termmvsym")
  def xmvsym : Symbol = throw undef("xmvsym")
  def matchflexiblep : Boolean = throw undef("matchflexiblep")
  def matchrigidp : Boolean = throw undef("matchrigidp")
  def rwsyms : List[Symbol] = throw undef("rwsyms")
  def domain : Expr = throw undef("domain")
  def fwop : kiv.rewrite.Rwop = throw undef("fwop")
  def rwops : List[kiv.rewrite.Rwop] = throw undef("rwops")
}

/** Operations and the numerals, the constructors of data sorts. */
abstract class NumOp extends Expr

/**
 * As a Sigentry an Op is filed under its opsym; case class equality compares all four fields,
 * rwsyms included.
 */
case class Op(override val opsym : Symbol, override val typ : Type, override val prioint : Int,
              override val rwsyms : List[Symbol]) extends NumOp with kiv.spec.ApplyMorphismOp with Sigentry {
  def entrysym = opsym
  def opstring = opsym.name
  override def totalopp = true
}

object Op {
  /** Lets a Progexpr of the blocked program equal Blocked. */
  var testV21V22 = false
  /** Its four fields; a POp is saved under this name with Some(domain) for the rewrite symbols. */
  def convertLoad() : (Int, Array[Any] => Any) = (4, (fields : Array[Any]) => fields(3) match {
    // For example, saved fields (s, t, 3, Some(d)) load as POp(s, t, 3, Nil, d), while (s, t, 3,
    // List(r)) load as Op(s, t, 3, List(r)).
    case Some(domain : Expr) => POp(fields(0).asInstanceOf[Symbol], fields(1).asInstanceOf[Type], fields(2).asInstanceOf[Int], Nil, domain)
    // Every fourth field that is not Some of an Expr, Nil included, becomes the rewrite symbols of
    // a plain Op.
    case rwsyms => Op(fields(0).asInstanceOf[Symbol], fields(1).asInstanceOf[Type], fields(2).asInstanceOf[Int], rwsyms.asInstanceOf[List[Symbol]])
  })
}

/**
 * flexiblep takes part in case class equality, so two Xovs with equal symbol and type but
 * different flags are distinct variables, also as keys of an Acmatch matcher.
 */
case class Xov(override val xovsym : Symbol, override val typ : Type, override val flexiblep : Boolean)
  extends Expr with OpXovConstrsXov with kiv.spec.ApplyMorphismXov with kiv.spec.ApplyMappingXov with Sigentry {
  def entrysym = xovsym
  def xovstring = xovsym.name
  override def xovp = true
}

case class Ap(override val fct : Expr, override val termlist : List[Expr]) extends Expr {
  override def app = true
  /** If-then-else and function modification take their type from their arguments. */
  override def typ =
    // ite(b, x, y) has the type of x, which is termlist(1), and a function modification has the
    // type of its first argument. Any other application takes the result type of its function's
    // type, fct.typ.typ. An ite with fewer than two arguments throws here.
    if (fct == globalsig.ite_op) termlist(1).typ
    else if (fct == globalsig.modfun_op) termlist.head.typ
    else fct.typ.typ
}

/** A quantifier saves its variables as a list (a Vl1 is obsolete in files) and loads them into a Vl1. */
case class All(override val vl : Vl, override val fma : Expr) extends Expr {
  override def allp = true
  override def typ = globalsig.bool_sort
  /**
   * Only vl.xvarlist1 is written, so whatever Vl was saved comes back as a Vl1 from convertLoad.
   */
  override def convertSave = (getClass.getName, List(vl.xvarlist1, fma))
}
/**
 * The count 2 and the order, f(0) the variables and f(1) the body, follow the list that
 * convertSave writes.
 */
object All { def convertLoad() : (Int, Array[Any] => Any) = (2, f => All(Vl1(f(0).asInstanceOf[List[Expr]]), f(1).asInstanceOf[Expr])) }

/**
 * Ex saves and loads exactly as All does; Acmatch matches it only against another Ex.
 */
case class Ex(override val vl : Vl, override val fma : Expr) extends Expr {
  override def exp = true
  override def typ = globalsig.bool_sort
  override def convertSave = (getClass.getName, List(vl.xvarlist1, fma))
}
object Ex { def convertLoad() : (Int, Array[Any] => Any) = (2, f => Ex(Vl1(f(0).asInstanceOf[List[Expr]]), f(1).asInstanceOf[Expr])) }

/** The function of the variables vl to lambdaexpr. */
case class Lambda(override val vl : Vl, override val lambdaexpr : Expr) extends Expr {
  override def lambdap = true
  /**
   * For variables of sorts a and b and a body of sort c, typ is globalsig.mkfuntype(List(a, b),
   * c).
   */
  override def typ = globalsig.mkfuntype(vl.varlist1.map(_.typ), lambdaexpr.typ)
  override def convertSave = (getClass.getName, List(vl.xvarlist1, lambdaexpr))
}
object Lambda { def convertLoad() : (Int, Array[Any] => Any) = (2, f => Lambda(Vl1(f(0).asInstanceOf[List[Expr]]), f(1).asInstanceOf[Expr])) }

/** A temporal program run on the variables vl. */
case class Varprogexpr(override val vl : Vl, override val prog : Prog) extends Expr {
  override def varprogexprp = true
  override def typ = globalsig.bool_sort
}

/** The value of a variable in the previous state. */
case class OldXov(override val vari : Xov) extends Expr {
  /**
   * OldXov has no type of its own; the old value has the type of the variable vari.
   */
  override def oldxovp = true
  override def typ = vari.typ
}

/**
 * Numint and Numstring carry their type as a field rather than deriving it; the value is a BigInt,
 * so a numeral of any size fits.
 */
case class Numint(override val numint : BigInt, override val typ : Type) extends NumOp {
  override def numintp = true
}

case class Numstring(override val numstring : String, override val typ : Type) extends NumOp {
  override def numstringp = true
}

/**
 * Numexpr, Prime and Dprime take their type from the expression they wrap.
 */
case class Numexpr(override val numexpr : Expr) extends Expr {
  override def numexprp = true
  override def typ = numexpr.typ
}

case class Prime(override val fma : Expr) extends Expr {
  override def primep = true
  override def typ = fma.typ
}

case class Dprime(override val fma : Expr) extends Expr {
  override def dprimep = true
  override def typ = fma.typ
}

/** The temporal formulas are boolean. */
abstract class Tlfma extends Expr {
  /**
   * Fixing typ here is why the temporal case classes below define only their predicate.
   */
  override def typ = globalsig.bool_sort
}

/**
 * Laststep and Blocked are single objects, equal only to themselves; the member of the same name
 * gives back the object.
 */
case object Laststep extends Tlfma { override def laststepp = true; def Laststep = this }
case object Blocked extends Tlfma { override def blockedp = true; def Blocked = this }
/**
 * Each unary temporal operator keeps its argument in fma and turns on just its own predicate.
 */
case class Alw(override val fma : Expr) extends Tlfma { override def alwp = true }
case class Ev(override val fma : Expr) extends Tlfma { override def evp = true }
case class Star(override val fma : Expr) extends Tlfma { override def starp = true }
case class Snx(override val fma : Expr) extends Tlfma { override def snxp = true }
case class Wnx(override val fma : Expr) extends Tlfma { override def wnxp = true }
case class Pall(override val fma : Expr) extends Tlfma { override def pallp = true }
case class Pex(override val fma : Expr) extends Tlfma { override def pexp = true }
/**
 * Until, Unless, Sustains and Tlprefix keep their two arguments in fma1 and fma2.
 */
case class Until(override val fma1 : Expr, override val fma2 : Expr) extends Tlfma { override def untilp = true }
case class Unless(override val fma1 : Expr, override val fma2 : Expr) extends Tlfma { override def unlessp = true }
case class Sustains(override val fma1 : Expr, override val fma2 : Expr) extends Tlfma { override def sustainsp = true }
case class Tlprefix(override val fma1 : Expr, override val fma2 : Expr) extends Tlfma { override def tlprefixp = true }
