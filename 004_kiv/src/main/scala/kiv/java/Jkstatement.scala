/*
 * Defines the sealed tree of Java statement terms: an abstract base that gives every field
 * accessor a failing default and every kind predicate a false default, plus one case class or
 * object per statement kind. Each kind overrides the accessors that match its constructor
 * parameters, as vals, and switches its own predicate to true. Callers test a predicate such as
 * jkifp before reading fields such as jkstm1, because reading a field the kind lacks throws a
 * Typeerror. Further behaviour is mixed into the base from the many traits it extends.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.expr.{CvarsJkstatement, Expr, FreeJkstatement, SubstReplJkstatement, Xov}
import kiv.latex.LatexJavaJkstatement
import kiv.prog.AsgvJkstatement
import kiv.rule.EquationJkstatement
import kiv.signature.CurrentsigJkstatement
import kiv.util.KivType

import kiv.printer.prettyprint._

//Basics
sealed abstract class Jkstatement extends KivType with EquationJkstatement with ShortarithJkstatement with JumpJkstatement with LocvarsJkstatement with NormalizeJkstatement with FlattenJkstatement with LatexJavaJkstatement with FulltcJkstatement with PrimtcJkstatement with ReturnstmJkstatement with MemoryJkstatement with JkJkstatement with SubstReplJkstatement with AsgvJkstatement with FreeJkstatement with CvarsJkstatement with CurrentsigJkstatement 
{/* Constructor terms for statements.
   The accessors throw a Typeerror unless the statement kind carrying the field overrides them. */

  def jkstatementp = true
  /**
   * The error text is simpleClassName plus ".jkstms undefined", so calling it on a Jkif gives
   * "Jkif.jkstms undefined". Jkblock is the only kind that overrides it, so Jkblock(Nil).jkstms
   * returns Nil without throwing.
   */
  def jkstms:List[Jkstatement] = throw new Typeerror(List(simpleClassName + ".jkstms" + " undefined"))
  def jkblockp = false

  def jkmodifiers:List[Jmodifier] = throw new Typeerror(List(simpleClassName + ".jkmodifiers" + " undefined"))
  def jklocvardecltype:Jktype = throw new Typeerror(List(simpleClassName + ".jklocvardecltype" + " undefined"))
  def jklocvardeclstmp = false

  def jklocalclassname:Expr = throw new Typeerror(List(simpleClassName + ".jklocalclassname" + " undefined"))
  def jklocalclassstmp = false

  def jkexprs:List[Jkexpression] = throw new Typeerror(List(simpleClassName + ".jkexprs" + " undefined"))
  def jkexprstatementp = false 

  def jkifp = false
  def jklabelp = false

  /**
   * The three for-loop lists are filled only by Jkforinit, in the order init, test, update.
   */
  def jkforinit:List[Jkstatement] = throw new Typeerror(List(simpleClassName + ".jkforinit" + " undefined"))
  def jkfortest:List[Jkexpression] = throw new Typeerror(List(simpleClassName + ".jkfortest" + " undefined"))
  def jkforupdate:List[Jkstatement] = throw new Typeerror(List(simpleClassName + ".jkforupdate" + " undefined"))
  /**
   * Only Jkenhancedfor overrides this, as its first constructor argument.
   */
  def jkenhancedforinit:Jkstatement = throw new Typeerror(List(simpleClassName + ".jkenhancedforinit" + " undefined"))

  def jkswitchlabels:List[Jkexpression] = throw new Typeerror(List(simpleClassName + ".jkswitchlabels" + " undefined"))
  def jklabel:Expr = throw new Typeerror(List(simpleClassName + ".jklabel" + " undefined"))
  /**
   * jkstm1 and jkstm2 are shared by Jkif and Jktry, so their role depends on the kind: in Jkif
   * they are the two branches after the condition, and in Jktry they come before and after the
   * catch list.
   */
  def jkstm1:Jkstatement = throw new Typeerror(List(simpleClassName + ".jkstm1" + " undefined"))
  def jkstm2:Jkstatement = throw new Typeerror(List(simpleClassName + ".jkstm2" + " undefined"))
  def jkcatches:List[Jkcatch] = throw new Typeerror(List(simpleClassName + ".jkcatches" + " undefined"))
  def jkclassname:Expr = throw new Typeerror(List(simpleClassName + ".jkclassname" + " undefined"))
  def jktarget:Expr = throw new Typeerror(List(simpleClassName + ".jktarget" + " undefined"))
  /**
   * xjkxov holds the raw Expr. jkxov narrows it to Xov and is overridden only in Jklocvardeclstm
   * and Jktargetexpr, the two kinds that carry xjkxov.
   */
  def xjkxov:Expr = throw new Typeerror(List(simpleClassName + ".xjkxov" + " undefined"))
  def jkxov:Xov = throw new Typeerror(List(simpleClassName + ".jkxov" + " undefined"))
  def jktargettype:Jktype = throw new Typeerror(List(simpleClassName + ".jktargettype" + " undefined"))
  def jkendfinally:Expr = throw new Typeerror(List(simpleClassName + ".jkendfinally" + " undefined"))
  /**
   * Several kinds override this, including expression statements, conditions, loops, switch,
   * return, throw and synchronized blocks. Check the kind before assuming what the expression
   * means.
   */
  def jkexpr:Jkexpression = throw new Typeerror(List(simpleClassName + ".jkexpr" + " undefined"))
  def jkstm:Jkstatement = throw new Typeerror(List(simpleClassName + ".jkstm" + " undefined"))

   
  /**
   * Every predicate here defaults to false. Only the matching case class returns true, so each
   * statement answers true to at most one of these.
   */
  def jkwhilep = false
  def jkdop = false
  def jkforp = false
  def jkforinitp = false
  def jkenhancedforp = false
  def jkswitchp = false
  def jkswitchlabelp = false
  def jkbreakp = false
  def jkcontinuep = false

  def jkreturnp = false
  def jkreturnexprp = false
  def jkthrowp = false
  def jktryp = false
  def jkcatchesp = false
  def jkstaticp = false
  def jkendstaticp = false
  
  def jktargetp = false
  def jktargetexprp = false
  def jkfinallyp = false
  def jkendfinallyp = false

  def jksyncstatementp = false

}

/**
 * This is the only kind whose jkblockp and jkstms are defined.
 */
case class Jkblock(override val jkstms:List[Jkstatement]) extends Jkstatement{//sequence of jkstatements
  override def jkblockp = true
}

/**
 * This is the declaration form: it holds modifiers, a declared type, the declared variable as a
 * raw Expr, and an initialising expression.
 */
case class Jklocvardeclstm(override val jkmodifiers:List[Jmodifier],override val jklocvardecltype:Jktype,override val xjkxov:Expr,override val jkexpr:Jkexpression) extends Jkstatement{
  override def jklocvardeclstmp = true
  /**
   * jkxov returns xjkxov unchanged when it is an Xov. Any other Expr throws a Typeerror carrying a
   * formatted message and "Type error in jkxov", so this call fails for declarations built with a
   * non-variable term.
   */
  override def jkxov =
    xjkxov match{   
    case x:Xov => x   
    case x => throw new Typeerror(List(lformat("jkxov: Nonvariable ~A",x),"Type error in jkxov"))}
}

case class Jklocalclassstm(override val jklocalclassname:Expr) extends Jkstatement{
  override def jklocalclassstmp = true
}

case class Jkexprstatement(override val jkexpr:Jkexpression) extends Jkstatement{
  override def jkexprstatementp = true
}

case class Jkif(override val jkexpr:Jkexpression,override val jkstm1:Jkstatement,override val jkstm2:Jkstatement) extends Jkstatement{
  override def jkifp = true
}

case class Jklabel(override val jklabel:Expr,override val jkstm:Jkstatement) extends Jkstatement{
  override def jklabelp = true
}

case class Jkwhile(override val jkexpr:Jkexpression,override val jkstm:Jkstatement) extends Jkstatement{
  override def jkwhilep = true
}

case class Jkdo(override val jkstm:Jkstatement,override val jkexpr:Jkexpression) extends Jkstatement{
  override def jkdop = true
}

/**
 * This loop form holds an expression, a list of expressions and a body. Jkforinit, below, is the
 * form that carries separate init, test and update lists.
 */
case class Jkfor(override val jkexpr:Jkexpression,override val jkexprs:List[Jkexpression],override val jkstm:Jkstatement) extends Jkstatement{
  override def jkforp = true
}

case class Jkforinit(override val jkforinit:List[Jkstatement],override val jkfortest:List[Jkexpression],override val jkforupdate:List[Jkstatement],override val jkstm:Jkstatement) extends Jkstatement{
  override def jkforinitp = true
}

case class Jkenhancedfor(override val jkenhancedforinit:Jkstatement,override val jkstm:Jkstatement) extends Jkstatement{
  override def jkenhancedforp = true
}

case class Jkswitch(override val jkexpr:Jkexpression,override val jkstm:Jkstatement) extends Jkstatement{
  override def jkswitchp = true
}

/**
 * This kind carries only label expressions and no body.
 */
case class Jkswitchlabel(override val jkswitchlabels:List[Jkexpression]) extends Jkstatement{
  override def jkswitchlabelp = true
}

/**
 * The break target is kept as an Expr in jklabel. Jkcontinue uses the same accessor.
 */
case class Jkbreak(override val jklabel:Expr) extends Jkstatement{
  override def jkbreakp = true
}

case class Jkcontinue(override val jklabel:Expr) extends Jkstatement{
  override def jkcontinuep = true
}

/**
 * As a case object, a return without a value has a single shared instance. Its member Jkreturn
 * returns that same instance.
 */
case object Jkreturn extends Jkstatement{
  def Jkreturn = this
  override def jkreturnp = true
}

case class Jkreturnexpr(override val jkexpr:Jkexpression) extends Jkstatement{
  override def jkreturnexprp = true
}

case class Jkthrow(override val jkexpr:Jkexpression) extends Jkstatement{
  override def jkthrowp = true
}

/**
 * The catch clauses sit between the two statements in the argument order, and jkcatches is shared
 * with Jkcatches.
 */
case class Jktry(override val jkstm1:Jkstatement,override val jkcatches:List[Jkcatch],override val jkstm2:Jkstatement) extends Jkstatement{
  override def jktryp = true
}

case class Jkcatches(override val jkcatches:List[Jkcatch]) extends Jkstatement{
  override def jkcatchesp = true
}

case class Jkstatic(override val jkclassname:Expr) extends Jkstatement{
  override def jkstaticp = true
}

case class Jkendstatic(override val jkclassname:Expr) extends Jkstatement{
  override def jkendstaticp = true
}

case class Jktarget(override val jktarget:Expr) extends Jkstatement{
  override def jktargetp = true
}

/**
 * This has the same jkxov narrowing as Jklocvardeclstm and pairs the variable with a Jktype in
 * jktargettype.
 */
case class Jktargetexpr(override val xjkxov:Expr, override val jktargettype:Jktype) extends Jkstatement{
  override def jktargetexprp = true
  override def jkxov =
    xjkxov match{   
    case x:Xov => x   
    case x => throw new Typeerror(List(lformat("jkxov: Nonvariable ~A",x),"Type error in jkxov"))}
}

case class Jkfinally(override val jkstm:Jkstatement) extends Jkstatement{
  override def jkfinallyp = true
}

/**
 * This carries an Expr, jkendfinally, and no statement, unlike Jkfinally, which wraps a statement
 * in jkstm.
 */
case class Jkendfinally(override val jkendfinally:Expr) extends Jkstatement{
  override def jkendfinallyp = true
}

/**
 * The expression is stored in jkexpr and the guarded statement in jkstm.
 */
case class Jksyncstatement(override val jkexpr:Jkexpression,override val jkstm:Jkstatement) extends Jkstatement{
  override def jksyncstatementp = true
}
