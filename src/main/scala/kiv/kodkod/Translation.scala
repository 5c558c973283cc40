package kiv.kodkod

import kiv.basic.Typeerror
import kiv.expr._
import kiv.expr.FormulaPattern.{Con, Dis, Equiv, Imp, Neg}
import kiv.prog._
import kiv.signature.defnewsig.new_xov_list
import kiv.signature.globalsig
import kodkod.ast.{Decls, Expression, Formula, Variable}

/**
 * Translates formulas and terms into Kodkod formulas and relational expressions over the relations
 * of the symbol mapping. Applications of operations are joins with their relations.
 *
 * @param auxOp the formulas define an auxiliary operation (of an extension axiom): applications of
 *              nonfree constructors denote their free (artificial) constructor relations
 * @param ext   the same, for the formulas of extension axioms themselves
 */
case class Translation(sMapping: SymbolMapping, auxOp: Boolean = false, ext: Boolean = false) {
  private var fresh = 0

  /** The universal closure of a constructor lemma of a nonfree datatype, over the free constructors. */
  def extRec(e: Expr): Formula = copy(ext = true).closed(e)
  /** The universal closure of an extension axiom. */
  def ext(e: Expr): Formula = closed(e)
  /** A counterexample to the theorem: its negation with the free variables existential (skolemized), where each
   *  term of the theorem outside quantifiers and programs has a value in the scope (else all equal the empty set). */
  def theorem(e: Expr): Formula =
    Util.ForSome(decls(e.free), terms(e).foldLeft(formula(e, true))((f, t) => f.and(term(t).one())))

  private def terms(e: Expr): List[Expr] = e match {
    case Neg(a) => terms(a)
    case Con(a, b) => terms(a) ++ terms(b)
    case Dis(a, b) => terms(a) ++ terms(b)
    case Imp(a, b) => terms(a) ++ terms(b)
    case Equiv(a, b) => terms(a) ++ terms(b)
    case Ap(_, args) => args
    case _ => Nil
  }

  private def closed(e: Expr): Formula = Util.ForAll(decls(e.free), formula(e, false))

  /** Each variable ranges over its sort. */
  def decls(xovs: List[Xov]): Decls =
    if (xovs.isEmpty) null else xovs.map(x => sMapping.vars(x).oneOf(sortRel(x.typ))).reduceLeft[Decls](_ and _)

  private def sortRel(typ: Type): Expression = sMapping.sorts(typ.asInstanceOf[Sort])
  private def opRel(op: Op): Expression = if (auxOp || ext) sMapping.freeCrs(op) else sMapping.ops(op)

  /** The formula, negated if asked. */
  def formula(e: Expr, negated: Boolean): Formula = if (negated) fma(e).not() else fma(e)

  private def fma(e: Expr): Formula = e match {
    case FormulaPattern.True() => Formula.TRUE
    case FormulaPattern.False() => Formula.FALSE
    case Neg(a) => fma(a).not()
    case Con(a, b) => fma(a).and(fma(b))
    case Dis(a, b) => fma(a).or(fma(b))
    case Imp(a, b) => fma(a).implies(fma(b))
    case Equiv(a, b) => fma(a).iff(fma(b))
    case Ap(Op(sym, _, _, _), List(a, b)) if sym == globalsig.eq_op.opsym => term(a).eq(term(b))
    case All(vl, body) => Util.ForAll(decls(vl.varlist1.map(_.asInstanceOf[Xov])), fma(body))
    case Ex(vl, body) => Util.ForSome(decls(vl.varlist1.map(_.asInstanceOf[Xov])), fma(body))
    case Ap(op: Op, args) => args.map(term).reduceLeft(_.product(_)).in(opRel(op))
    case op: Op => opRel(op).some()
    case Dia(prog, post) => dia(prog, post)
    case _ => throw new Typeerror(List("Formula not supported by Kodkod check: " + e))
  }

  /** A term denotes a singleton set of its value. */
  def term(e: Expr): Expression = e match {
    case x: Xov => sMapping.vars(x)
    case Ap(Op(sym, _, _, _), List(b, t1, t2)) if sym == globalsig.ite_op.opsym => fma(b).thenElse(term(t1), term(t2))
    case Ap(op: Op, args) => args.foldLeft(opRel(op))((rel, arg) => term(arg).join(rel))
    case Ap(pop: POp, args) => term(Ap(sMapping.selOp(pop), args))
    case op: Op => opRel(op)
    case _ => throw new Typeerror(List("Term not supported by Kodkod check: " + e))
  }

  /** Translates the formula with the variables standing for new Kodkod variables. */
  private def withVars(xovs: List[Xov], vars: List[Variable])(body: => Formula): Formula = {
    val old = xovs.map(sMapping.vars)
    xovs.zip(vars).foreach { case (x, v) => sMapping.replaceVar(x, v) }
    try body finally xovs.zip(old).foreach { case (x, v) => sMapping.replaceVar(x, v) }
  }

  private def freshVars(xovs: List[Xov]): List[Variable] = xovs.map { x => fresh += 1; Variable.unary(x.xovstring + "'" + fresh) }
  private def freshDecls(xovs: List[Xov], vars: List[Variable]): Decls =
    xovs.zip(vars).map { case (x, v) => v.oneOf(sortRel(x.typ)) }.reduceLeft[Decls](_ and _)

  /** Some terminating run of the program ends in a state satisfying post. */
  private def dia(prog: Prog, post: Expr): Formula = prog match {
    case Skip => fma(post)
    case Abort => Formula.FALSE
    case Comp(p1, p2) => dia(p1, Dia(p2, post))
    case If(b, p1, p2) => fma(b).and(dia(p1, post)).or(fma(b).not().and(dia(p2, post)))
    case Parasg1(asgs) =>
      val xovs = asgs.map(_.asInstanceOf[Asg].xvar.asInstanceOf[Xov])
      val vars = freshVars(xovs)
      val values = xovs.zip(vars).zip(asgs).map { case ((_, v), asg) => v.eq(term(asg.asInstanceOf[Asg].term)) }
      Util.ForSome(freshDecls(xovs, vars), (values :+ withVars(xovs, vars)(fma(post))).reduceLeft(_ and _))
    case asg: Asg => dia(Parasg1(List(asg)), post)
    case w: While =>
      if (!sMapping.allWhiles.contains(w)) {
        val in = w.vars_prog
        sMapping.addWhile(w, in, new_xov_list(in, in))
      }
      val in = sMapping.whileVars(w)._1
      transfer(sMapping.whiles(w), in.map(sMapping.vars), in, post)
    case Call(proc, Apl(values, varps, outs)) =>
      val changed = (varps ::: outs).map(_.asInstanceOf[Xov])
      val before = values.map(term) ::: (if (proc.functp) Nil else varps.map(term))
      transfer(sMapping.procs(proc), before, changed, post)
    case _ => throw new Typeerror(List("Program not supported by Kodkod check: " + prog))
  }

  /** The tuple of the values before and the new values of the changed variables is in rel, and post holds after. */
  private def transfer(rel: Expression, before: List[Expression], changed: List[Xov], post: Expr): Formula = {
    val vars = freshVars(changed)
    val tuple = (before ::: vars).reduceLeft(_.product(_))
    Util.ForSome(freshDecls(changed, vars), tuple.in(rel).and(withVars(changed, vars)(fma(post))))
  }
}
