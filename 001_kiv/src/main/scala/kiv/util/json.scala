/*
 * Turns expressions, formulas, programs and sequents into JSON text. `apply` matches on the
 * runtime type of its argument. Each structured node becomes a Map from symbol keys to child
 * values, and `apply` then renders that Map recursively, with `pair` formatting each entry and
 * Lists becoming JSON arrays. Nested sequential and nondeterministic compositions are flattened
 * into flat lists first. Any value not matched falls back to its class name plus a pretty-printed
 * string.
 */
package kiv.util

import kiv.expr._
import kiv.prog._

object json {
  /**
   * Recurses into both sides, so a nested Comp tree becomes its leaves in left-to-right order; for
   * example, Comp(Comp(a, b), c) yields List(a, b, c).
   */
  def flattenComp(p: Prog): List[Prog] = p match {
    case Comp(p1, p2) => flattenComp(p1) ++ flattenComp(p2)
    case _ => List(p)
  }

  def flattenPor(p: Prog): List[Prog] = p match {
    case Por(p1, p2) => flattenPor(p1) ++ flattenPor(p2)
    case _ => List(p)
  }

  /**
   * Key and value both go through `apply`, so symbol keys come out quoted: ('class, 'If) renders
   * as the quoted key and value joined by ": ".
   */
  def pair[A, B](x: (A, B)) = x match {case (a, b) => this(a) + ": " + this(b)}

  def escape(raw: String): String = raw; // returns the string unchanged

  def apply(e: Any): String = {
    e match {
      case e: Symbol => "\"" + escape(e.toString) + "\""
      case e: String => "\"" + escape(e) + "\""
      case e: BigInt => e.toString
      case e: Xov => this(Map('class -> 'Var, 'name -> e.xovsym, 'type -> e.typ))
      case e: Op => this(Map('class -> 'Op, 'name -> e.opsym, 'type -> e.typ))
      case e: Ap => this(Map('class -> 'Ap, 'op -> e.fct, 'args -> e.termlist))
      // Only binders with a Vl1 variable list match here; other quantifiers drop through to the
      // generic fallback.
      case e: Ex if e.vl.isInstanceOf[Vl1] => this(Map('class -> 'Ex, 'bound -> e.vl.xvarlist1, 'phi -> e.fma))
      case e: All if e.vl.isInstanceOf[Vl1] => this(Map('class -> 'All, 'bound -> e.vl.xvarlist1, 'phi -> e.fma))
      case e: Dia => this(Map('class -> 'Dia, 'prog -> e.prog, 'phi -> e.fma))
      case e: Box => this(Map('class -> 'Box, 'prog -> e.prog, 'phi -> e.fma))
      case e: Sdia => this(Map('class -> 'StrongDia, 'prog -> e.prog, 'phi -> e.fma))
      // The numeric wrappers are unwrapped to their inner value, and the second field of Numstring
      // and Numint is not emitted.
      case Numexpr(nx) => this(nx)
      case Numstring(ns, _) => this(ns)
      case Numint(ni, _) => this(ni)
      case Skip => this(Map('class -> 'Skip))
      case Abort => this(Map('class -> 'Abort))
      case e: Comp => this(Map('class -> 'SequentialCompositon, 'progs -> flattenComp(e)))
      case e: Por => this(Map('class -> 'NondeterministicComposition, 'progs -> flattenPor(e)))
      case Parasg1(assignlist1) => this(Map('class -> 'ParAssign, 'assigns -> assignlist1))
      case Asg(xvar, term) => this(Map('class -> 'AssignVar, 'lhs -> xvar, 'rhs -> term))
      // A random assignment reuses the AssignVar shape, with the literal "[?]" emitted as a quoted
      // string on the right.
      case Rasg(xvar) => this(Map('class -> 'AssignVar, 'lhs -> xvar, 'rhs -> "[?]"))
      case If(bxp, prog1, prog2) => this(Map('class -> 'If, 'test -> bxp, 'ifTrue -> prog1, 'ifFalse -> prog2))
      case While(bxp, prog) => this(Map('class -> 'While, 'test -> bxp, 'body -> prog))
      case Loop(prog, cxp) => this(Map('class -> 'Loop, 'times -> cxp, 'body -> prog))
      case Call(c, Apl(avalueparams, avarparams, _)) => this(Map(
        'class -> 'Call, 'proc -> c.procsym, 'valueparams -> avalueparams, 'varparams -> avarparams))
      case Bcall(b, Apl(avalueparams, avarparams, _), cxp) => this(Map(
        'class -> 'Call, 'proc -> b.procsym, 'valueparams -> avalueparams, 'varparams -> avarparams, 'bound -> cxp))
      case Choose(Vl1(xs), bxp, prog) => this(Map('class -> 'Choose, 'vars -> xs, 'test -> bxp, 'body -> prog))
      case Fullchoose(Vl1(xs), bxp, prog, prog2) => this(Map(
        'class -> 'Choose, 'vars -> xs, 'test -> bxp, 'body -> prog, 'ifnone -> prog2))
      case Seq(ant, suc) => this(Map('class -> 'Sequent, 'ant -> ant, 'suc -> suc))
      // Maps with more than four entries, such as the Bcall one, iterate in hash order, so JSON
      // key order may differ from the order written.
      case e: Map[_, _] => e.map(pair).mkString("{", ", ", "}")
      case e: List[_] => e.map(apply).mkString("[", ", ", "]")
      // Reached only after every case above fails, so ordering of cases decides which shape a
      // value gets.
      case e => this(Map('class -> e.getClass.getSimpleName, 'string -> kiv.printer.prettyprint.xpp(e)))
    }
  }
}
