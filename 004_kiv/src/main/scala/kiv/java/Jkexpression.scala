/*
 * Represents Java expressions as a tree of immutable case-class nodes, each of which records its
 * own Jktype. Code that consumes a node first asks one of the boolean predicates which kind of
 * node it is, and then reads the accessors that belong to that kind. An accessor the node does not
 * carry throws a Typeerror instead of returning a default value. Subexpressions are themselves
 * Jkexpression values, so every operation descends the tree recursively through accessors such as
 * jkexpr, jkexpr1 or jkexprs. Further behaviour is added through the mixed-in traits.
 */
package kiv.java

import kiv.basic._
import kiv.expr._
import kiv.prog._
import kiv.util._
import kiv.latex._
import kiv.simplifier._
import kiv.printer.prettyprint._
import kiv.signature._

/**
 * The class is sealed, so every node kind is one of the case classes below, and a match on
 * Jkexpression can be checked for missing cases.
 */
sealed abstract class Jkexpression extends KivType with JshowInfoJkexpression with ShortarithJkexpression with VisitsJkexpression with NormalizeJkexpression
    with FlattenJkexpression with LatexJavaJkexpression with LatexBasicJkexpression with SimplifyAuxJkexpression with FulltcJkexpression with PrimtcJkexpression
    with MemoryJkexpression with JkJkexpression with SubstReplJkexpression with AsgvJkexpression with FreeJkexpression with CvarsJkexpression
    with CurrentsigJkexpression {
  /**
   * No case class overrides this, so it is true for every node.
   */
  def jkexpressionp = true;
  /**
   * Each case class overrides exactly one of the predicates from here on to return true. Exactly
   * one predicate therefore holds for any node, and it names that node's class.
   */
  def jkparenthesizedexprp = false;
  def jkliteralexprp = false;
  def jkunaryexprp = false;
  def jkincdecexprp = false;
  def jkprimcastp = false;
  def jkrefcastp = false;
  def jkinstanceexprp = false;
  def jkcondexprp = false;
  def jkcondbinexprp = false;
  def jkbinaryexprp = false;
  def jkexbinexprp = false;
  def jklocvaraccessp = false;
  def jksfieldaccessp = false;
  def jksifieldaccessp = false;
  def jkqualifiedthisp = false;
  def jkfieldaccessp = false;
  def jkarrayaccessp = false;
  def jklocvarassignp = false;
  def jksfieldassignp = false;
  def jksifieldassignp = false;
  def jkfieldassignp = false;
  def jkarrayassignp = false;
  def jkcompassignp = false;
  def jknewexprp = false;
  def jklocalnewexprp = false;
  def jkanonnewexprp = false;
  def jkqualifiednewexprp = false;
  def jkqualifiedlocalnewexprp = false;
  def jkqualifiedanonnewexprp = false;
  def jknewarrayexprp = false;
  def jkvarinitarrayp = false;
  def jkconstrcallp = false;
  def jkqualifiedconstrcallp = false;
  def jkmethodcallp = false;

  // field accessors; only the case classes carrying the field override them
  def expr: Expr = throw new Typeerror(List(simpleClassName + ".expr undefined"));
  def jkcasttype: Jktype = throw new Typeerror(List(simpleClassName + ".jkcasttype undefined"));
  def jkthisqualifiers: List[Expr] = throw new Typeerror(List(simpleClassName + ".jkthisqualifiers undefined"));
  /**
   * This is the raw variable stored by Jklocvaraccess, Jkqualifiedthis and Jklocvarassign. Only
   * those three classes override jkxov to return it as an Xov.
   */
  def xjkxov: Expr = throw new Typeerror(List(simpleClassName + ".xjkxov undefined"));
  def jkxov: Xov = throw new Typeerror(List(simpleClassName + ".jkxov undefined"));
  def jkfieldspec: Expr = throw new Typeerror(List(simpleClassName + ".jkfieldspec undefined"));
  def jkexpr3: Jkexpression = throw new Typeerror(List(simpleClassName + ".jkexpr3 undefined"));
  def jkexpr1: Jkexpression = throw new Typeerror(List(simpleClassName + ".jkexpr1 undefined"));
  def jkexpr2: Jkexpression = throw new Typeerror(List(simpleClassName + ".jkexpr2 undefined"));
  def jkclasstype: Jktype = throw new Typeerror(List(simpleClassName + ".jkclasstype undefined"));
  /**
   * Only Jknewarrayexpr overrides this, so it is the one node that answers jdims.
   */
  def jdims: Int = throw new Typeerror(List(simpleClassName + ".jdims undefined"));
  def jkqualexpr: Jkexpression = throw new Typeerror(List(simpleClassName + ".jkqualexpr undefined"));
  def jkclassname: Expr = throw new Typeerror(List(simpleClassName + ".jkclassname undefined"));
  /**
   * Only Jkqualifiedconstrcall carries this Int and jkqualexpr.
   */
  def jkconstrtype: Int = throw new Typeerror(List(simpleClassName + ".jkconstrtype undefined"));
  def jklocvars: List[Xov] = throw new Typeerror(List(simpleClassName + ".jklocvars undefined"));
  def jkfieldspecs: List[Expr] = throw new Typeerror(List(simpleClassName + ".jkfieldspecs undefined"));
  /**
   * Many nodes store their single operand, receiver or qualifier here, so the meaning of jkexpr
   * depends on the node kind.
   */
  def jkexpr: Jkexpression = throw new Typeerror(List(simpleClassName + ".jkexpr undefined"));
  def jkstring: String = throw new Typeerror(List(simpleClassName + ".jkstring undefined"));
  def jkimode: Jkinvocationmode = throw new Typeerror(List(simpleClassName + ".jkimode undefined"));
  def jkexprs: List[Jkexpression] = throw new Typeerror(List(simpleClassName + ".jkexprs undefined"));
  def jktypes: List[Jktype] = throw new Typeerror(List(simpleClassName + ".jktypes undefined"));
  /**
   * Every case class in this file overrides jktype, so it is the one accessor that never throws on
   * a concrete node.
   */
  def jktype: Jktype = throw new Typeerror(List(simpleClassName + ".jktype undefined"));
}

/**
 * Keeps an explicit parenthesis layer around jkexpr, with its own jktype.
 */
case class Jkparenthesizedexpr(override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkparenthesizedexprp = true;
}

/**
 * The only node whose value is a plain Expr (expr) rather than a Jkexpression child.
 */
case class Jkliteralexpr(override val expr : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jkliteralexprp = true;
}

/**
 * jkstring holds the operator text, and jkexpr is the single operand.
 */
case class Jkunaryexpr(override val jkstring : String, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkunaryexprp = true;
}

/**
 * Same fields as Jkunaryexpr; only the class and its predicate tell the two apart.
 */
case class Jkincdecexpr(override val jkstring : String, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkincdecexprp = true;
}

/**
 * jkcasttype is the target of the cast and jktype is the type of the whole node. Jkrefcast has
 * exactly the same fields, so only the class distinguishes the two casts.
 */
case class Jkprimcast(override val jkcasttype : Jktype, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkprimcastp = true;
}

case class Jkrefcast(override val jkcasttype : Jktype, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkrefcastp = true;
}

/**
 * jkclasstype is the type being tested against, while jktype is the result type of the whole test.
 */
case class Jkinstanceexpr(override val jkexpr : Jkexpression, override val jkclasstype : Jktype, override val jktype : Jktype) extends Jkexpression {
  override def jkinstanceexprp = true;
}

/**
 * Holds three operands in jkexpr1, jkexpr2 and jkexpr3.
 */
case class Jkcondexpr(override val jkexpr1 : Jkexpression, override val jkexpr2 : Jkexpression, override val jkexpr3 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkcondexprp = true;
}

/**
 * Jkcondbinexpr, Jkbinaryexpr and Jkexbinexpr all share the shape (left, operator string, right,
 * type). Code must test the predicate, not the fields, to tell them apart.
 */
case class Jkcondbinexpr(override val jkexpr1 : Jkexpression, override val jkstring : String, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkcondbinexprp = true;
}

case class Jkbinaryexpr(override val jkexpr1 : Jkexpression, override val jkstring : String, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkbinaryexprp = true;
}

case class Jkexbinexpr(override val jkexpr1 : Jkexpression, override val jkstring : String, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkexbinexprp = true;
}

/**
 * The constructor accepts any Expr as xjkxov. Whether it is a variable is only checked when jkxov
 * is read.
 */
case class Jklocvaraccess(override val xjkxov : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jklocvaraccessp = true;
  /**
   * Pattern-matches the stored Expr. An Xov is returned unchanged, and anything else throws a
   * Typeerror whose first entry formats the offending expression. For example, a node built with a
   * non-variable Expr builds normally, but calling jkxov on it fails.
   */
  override def jkxov = xjkxov match {case xjkxov : Xov =>  xjkxov
                               case _ => throw new Typeerror(List(lformat("jkxov: Nonvariable ~A", xjkxov), "Type error in jkxov"))};
}

case class Jksfieldaccess(override val jkfieldspec : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jksfieldaccessp = true;
}

case class Jksifieldaccess(override val jkexpr : Jkexpression, override val jkfieldspec : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jksifieldaccessp = true;
}

/**
 * Stores both a list of qualifier expressions and a variable, which is reachable through jkxov
 * under the same check as in Jklocvaraccess.
 */
case class Jkqualifiedthis(override val jkthisqualifiers : List[Expr], override val xjkxov : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jkqualifiedthisp = true;
  override def jkxov = xjkxov match {case xjkxov : Xov =>  xjkxov
                               case _ => throw new Typeerror(List(lformat("jkxov: Nonvariable ~A", xjkxov), "Type error in jkxov"))};
}

case class Jkfieldaccess(override val jkexpr : Jkexpression, override val jkfieldspec : Expr, override val jktype : Jktype) extends Jkexpression {
  override def jkfieldaccessp = true;
}

/**
 * jkexpr1 is the array operand and jkexpr2 the index operand, judging by the field order used
 * consistently in Jkarrayassign.
 */
case class Jkarrayaccess(override val jkexpr1 : Jkexpression, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkarrayaccessp = true;
}

/**
 * Assigns jkexpr to the variable in xjkxov, which is read through the checked jkxov below.
 */
case class Jklocvarassign(override val xjkxov : Expr, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jklocvarassignp = true;
  override def jkxov = xjkxov match {case xjkxov : Xov =>  xjkxov
                                case _ => throw new Typeerror(List(lformat("jkxov: Nonvariable ~A", xjkxov), "Type error in jkxov"))};
}

case class Jksfieldassign(override val jkfieldspec : Expr, override val jkexpr : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jksfieldassignp = true;
}

/**
 * Uses jkexpr1 for the object operand and jkexpr2 for the assigned value. Jkfieldassign has the
 * same layout and differs only in its class.
 */
case class Jksifieldassign(override val jkexpr1 : Jkexpression, override val jkfieldspec : Expr, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jksifieldassignp = true;
}

case class Jkfieldassign(override val jkexpr1 : Jkexpression, override val jkfieldspec : Expr, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkfieldassignp = true;
}

/**
 * Holds three Jkexpression operands. The third one, jkexpr3, follows the two array-access
 * operands.
 */
case class Jkarrayassign(override val jkexpr1 : Jkexpression, override val jkexpr2 : Jkexpression, override val jkexpr3 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkarrayassignp = true;
}

/**
 * jkstring holds the compound operator. The fields match Jkbinaryexpr, so the predicate is what
 * marks this as an assignment.
 */
case class Jkcompassign(override val jkexpr1 : Jkexpression, override val jkstring : String, override val jkexpr2 : Jkexpression, override val jktype : Jktype) extends Jkexpression {
  override def jkcompassignp = true;
}

/**
 * jkexprs holds the argument expressions and jktypes a list of types kept next to them. No length
 * relation between the two lists is enforced here.
 */
case class Jknewexpr(override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype], override val jktype : Jktype) extends Jkexpression {
  override def jknewexprp = true;
}

case class Jkqualifiednewexpr(override val jkexpr : Jkexpression, override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype],
                              override val jktype : Jktype) extends Jkexpression {
  override def jkqualifiednewexprp = true;
}

/**
 * The anonymous and local variants add jklocvars and jkfieldspecs to the plain new-expression
 * fields. Their qualified forms also prepend a jkexpr.
 */
case class Jkanonnewexpr(override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype], override val jklocvars : List[Xov],
                         override val jkfieldspecs : List[Expr], override val jktype : Jktype) extends Jkexpression {
  override def jkanonnewexprp = true;
}

case class Jkqualifiedanonnewexpr(override val jkexpr : Jkexpression, override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype],
                                  override val jklocvars : List[Xov], override val jkfieldspecs : List[Expr], override val jktype : Jktype) extends Jkexpression {
  override def jkqualifiedanonnewexprp = true;
}

case class Jklocalnewexpr(override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype], override val jklocvars : List[Xov],
                          override val jkfieldspecs : List[Expr], override val jktype : Jktype) extends Jkexpression {
  override def jklocalnewexprp = true;
}

case class Jkqualifiedlocalnewexpr(override val jkexpr : Jkexpression, override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype],
                                   override val jklocvars : List[Xov], override val jkfieldspecs : List[Expr], override val jktype : Jktype) extends Jkexpression {
  override def jkqualifiedlocalnewexprp = true;
}

/**
 * Builds an array of jkclasstype with jdims as an Int count. jkexprs carries the given dimension
 * expressions.
 */
case class Jknewarrayexpr(override val jkclasstype : Jktype, override val jkexprs : List[Jkexpression], override val jdims : Int, override val jktype : Jktype) extends Jkexpression {
  override def jknewarrayexprp = true;
}

/**
 * Holds only the element expressions and the resulting type.
 */
case class Jkvarinitarray(override val jkexprs : List[Jkexpression], override val jktype : Jktype) extends Jkexpression {
  override def jkvarinitarrayp = true;
}

case class Jkconstrcall(override val jkexpr : Jkexpression, override val jkclassname : Expr, override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype],
                        override val jktype : Jktype) extends Jkexpression {
  override def jkconstrcallp = true;
}

/**
 * This node has the most fields. It is the only one with both jkqualexpr and jkexpr, and the only
 * one with jkconstrtype.
 */
case class Jkqualifiedconstrcall(override val jkqualexpr : Jkexpression, override val jkexpr : Jkexpression, override val jkclassname : Expr, override val jkconstrtype : Int,
                                 override val jkexprs : List[Jkexpression], override val jktypes : List[Jktype], override val jklocvars : List[Xov], override val jkfieldspecs : List[Expr],
                                 override val jktype : Jktype) extends Jkexpression {
  override def jkqualifiedconstrcallp = true;
}

/**
 * jkexpr is the receiver, jkstring the method name text and jkimode the invocation mode. jkexprs
 * and jktypes hold the arguments and their types.
 */
case class Jkmethodcall(override val jkexpr : Jkexpression, override val jkstring : String, override val jkimode : Jkinvocationmode, override val jkexprs : List[Jkexpression],
                        override val jktypes : List[Jktype], override val jktype : Jktype) extends Jkexpression {
  override def jkmethodcallp = true;
}
