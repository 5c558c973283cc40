/*
 * Turns a goal, axioms, data types, arrays and lists into one SMT-LIB 2 script, runs it through
 * the subclass's apply and reads the status and unsat core from the solver's standard output. The
 * script is written in a fixed order: options, logic, sorts, data types, functions, string
 * literals, named axioms, goal variables, goal, check-sat, then the core or value queries and
 * exit. One Writer prints every name, sort and formula of a run. Its table of overloaded names is
 * built up while the script is written, so a symbol gets the same printed name wherever it
 * appears. The returned Output never carries a model.
 */
package kiv.smt
package smtlib2

import kiv.expr._
import kiv.signature.globalsig
import kiv.smt.Solver._
import kiv.smt.DatatypeSorter.{ArrayNode, DatatypeNode, ListNode}
import kiv.smt.smtlib2.Solver._

/** A solver run as a program that reads an SMT-LIB 2 script; the subclasses give the command line. */
abstract class Solver extends kiv.smt.Solver {
  /**
   * With the empty default, the Writer adds suffixes to names that are used with different types,
   * and it writes no quantifier patterns.
   */
  def smtlib2Features: Set[SMTlib2Features] = Set()
  /**
   * The logic command is appended as it is, with no newline added, so an override must end in its
   * own newline.
   */
  def smtlib2LogicSelectionCommand: String = ""
  def smtlib2CheckSATCommand(runtimeOptions: Set[RuntimeOptions.Value]): String = "(check-sat)"
  def smtlib2SolverOptions(runtimeOptions: Set[RuntimeOptions.Value]): List[SMTlib2Option] = Nil

  /** Runs the solver on the script; timeout in ms (0: none). */
  def apply(input: String, timeout: Int, runtimeOptions: Set[RuntimeOptions.Value]): (ProcessResult, List[QuantifierInstance])

  /** Writes the script, runs the solver and reads its answer; returns the script and the output. */
  def checkSatisfiability(goal: Expr, uninterpretedSorts: Set[Sort], uninterpretedOps: Set[Op], axioms: List[Lemma],
                          dataTypes: List[Datatype], unconstrainedArrayInstances: List[UnconstrainedArrayInstance],
                          listInstances: List[ListInstance], runtimeOptions: Set[RuntimeOptions.Type],
                          timeout: Int): (String, Output) = {
    // Asking for a core decides two things: whether assertions get :named, and whether an unsat
    // answer can be told apart as Proved or Inconsistent. AssumeSatisfiable turns it off, because
    // that run asks for values instead.
    val unsatCore = features.contains(Features.UnsatCore) && !runtimeOptions.contains(RuntimeOptions.AssumeSatisfiable)
    val w = new Writer(unconstrainedArrayInstances)
    // Axioms are named by position (ax0, ax1, …); these names are looked up in the core and mapped
    // back to the lemmas.
    val named = axioms.zipWithIndex.map { case (lemma, i) => ("ax" + i, lemma) }
    val script = new StringBuilder
    if (unsatCore) script ++= "(set-option :produce-unsat-cores true)\n"
    script ++= "(set-option :produce-models true)\n"
    smtlib2SolverOptions(runtimeOptions).foreach { case (opt, value) => script ++= s"(set-option $opt $value)\n" }
    script ++= smtlib2LogicSelectionCommand
    // Bool and Int are built into SMT-LIB and must not be declared again.
    uninterpretedSorts.filterNot(builtinSorts.contains).foreach(s => script ++= s"(declare-sort ${quote(s.sortsym.name)} 0)\n")
    DatatypeSorter(dataTypes, unconstrainedArrayInstances, listInstances).foreach {
      case DatatypeNode(dt) =>
        val sorts = dt.sorts.toList
        def ctor(c: Constructor): String = {
          // When a constructor has no selectors, names sel-<op>-<i> are made up for it. They are
          // typed bool only so they can be looked up by name.
          val sels = c.selectors.getOrElse(c.op.typ.typelist.indices.map(i => Op(Symbol("sel-" + c.op + "-" + i), globalsig.bool_type, 0, Nil)).toList)
          if (c.isConst) "(" + w.name(c.op) + ")"
          else "(" + w.name(c.op) + c.op.typ.typelist.zip(sels).map { case (t, s) => s" (${w.name(s)} ${w.sort(t)})" }.mkString + ")"
        }
        // A single declaration covers every sort of the data type, each with arity 0, and each
        // sort's constructors form its own group. For sorts A and B it gives (declare-datatypes
        // ((|A| 0) (|B| 0)) ((…A ctors…) (…B ctors…))).
        script ++= "(declare-datatypes (" + sorts.map(s => s"(${quote(s.sortsym.name)} 0)").mkString(" ") + ") (" +
          sorts.map(s => dt.constructors.filter(_.sort == s).map(ctor).mkString("(", " ", ")")).mkString(" ") + "))\n"
      case ArrayNode(a) =>
        // The array sort only aliases Array, which is why its read and write operations are
        // printed as select and store.
        script ++= s"(define-sort ${quote(a.sort.sortsym.name)} () (Array ${w.sort(a.index)} ${w.sort(a.elem)}))\n"
      case ListNode(l) =>
        val name = quote(l.sort.sortsym.name)
        // A list becomes a data type with two constructors: the empty list, and prepend with the
        // selectors first and rest.
        script ++= s"(declare-datatypes (($name 0)) (((${w.name(l.empty.toOp)}) (${w.name(l.prepend)} (${w.name(l.first)} ${w.sort(l.elem)}) (${w.name(l.rest)} $name)))))\n"
    }
    // Operations that are already introduced by data types, lists and arrays, and the built-in
    // ones, get no declare-fun.
    val declared = dataTypes.flatMap(_.getOps()) ++ listInstances.flatMap(_.getOps()) ++
      unconstrainedArrayInstances.flatMap(a => List(a.read, a.write))
    (uninterpretedOps -- declared).filterNot(w.builtin).foreach(op => script ++= (op.typ match {
      case Funtype(args, res) => s"(declare-fun ${w.name(op)} (${args.map(w.sort).mkString(" ")}) ${w.sort(res)})\n"
      case typ => s"(declare-fun ${w.name(op)} () ${w.sort(typ)})\n"
    }))
    // each string literal of the input a constant, distinct from the other literals of its sort
    def literals(e: Expr): List[Numstring] = e match {
      case n: Numstring => List(n)
      case All(_, fma) => literals(fma)
      case Ex(_, fma) => literals(fma)
      case _ => e.openparts.getOrElse(Nil).flatMap(literals)
    }
    val constructors = dataTypes.flatMap(_.constructors).map(_.op)
    (goal :: axioms.map(lemma => ToolBox.sequentToClosedExpr(lemma.sequent))).flatMap(literals).distinct
      .filterNot(constructors.contains).groupBy(_.typ).values.foreach { ls =>
        ls.foreach(n => script ++= s"(declare-fun ${w.name(n)} () ${w.sort(n.typ)})\n")
        if (ls.length > 1) script ++= ls.map(w.name).mkString("(assert (distinct ", " ", "))\n")
      }
    for ((name, lemma) <- named) {
      // Each axiom is closed universally, so its pattern and no-pattern attach to that outermost
      // forall.
      val fma = w.expr(ToolBox.sequentToClosedExpr(lemma.sequent), lemma.pattern, lemma.nopattern)
      script ++= (if (unsatCore) s"(assert (! $fma :named $name))\n" else s"(assert $fma)\n")
    }
    goal.free.foreach(x => script ++= s"(declare-fun ${quote(x.xovsym.name)} () ${w.sort(x.typ)})\n")
    // The goal is named goal so the core can show whether it was needed for unsat.
    script ++= (if (unsatCore) s"(assert (! ${w.expr(goal)} :named goal))\n" else s"(assert ${w.expr(goal)})\n")
    script ++= smtlib2CheckSATCommand(runtimeOptions) + "\n"
    if (unsatCore) script ++= "(get-unsat-core)\n"
    // the values of the goal's variables, as the counterexample, in the run that assumes the goal satisfiable (after unsat an error)
    if (goal.free.nonEmpty && runtimeOptions.contains(RuntimeOptions.AssumeSatisfiable)) script ++= goal.free.map(x => quote(x.xovsym.name)).mkString("(get-value (", " ", "))\n")
    script ++= "(exit)\n"

    val input = script.toString
    val (result, instances) = apply(input, timeout, runtimeOptions)
    // error messages of single commands may come before the answer; the unsat core follows it
    val answer = result.stdout.map(_.trim).dropWhile(l => l != "sat" && l != "unsat" && l != "unknown")
    // Everything after the answer is split into tokens once parentheses and bars become spaces:
    // (|ax0| |goal|) gives {ax0, goal}.
    val core = answer.drop(1).mkString(" ").replaceAll("[()|]", " ").split("\\s+").filter(_.nonEmpty).toSet
    val status = answer.headOption match {
      // An unsat answer whose core leaves out goal means the axioms alone contradict each other,
      // which is reported as Inconsistent.
      case Some("unsat") if !unsatCore || core.contains("goal") => ReturnStatus.Proved
      case Some("unsat") => ReturnStatus.Inconsistent
      case Some("sat") => ReturnStatus.Counterexample
      case _ => ReturnStatus.Unknown
    }
    val coreNames: Set[UnsatCorePart] =
      // The core parts are the names of the lemmas whose axN appears in the core. Lemmas without a
      // name are dropped.
      if (status == ReturnStatus.Unknown || status == ReturnStatus.Counterexample) Set()
      else named.filter(p => core.contains(p._1)).flatMap(_._2.name).toSet
    (input, Output(status, result, instances, coreNames, None))
  }

  /** Prints sorts, operations and formulas in SMT-LIB 2 syntax. */
  private class Writer(arrays: List[UnconstrainedArrayInstance]) {
    /**
     * Operations that read and write unconstrained arrays; they are printed as select and store.
     */
    private val reads = arrays.map(_.read).toSet
    private val writes = arrays.map(_.write).toSet
    /**
     * Maps each (symbol, type) to its printed name. It is filled on first use and kept for the
     * whole script.
     */
    private val overloaded = scala.collection.mutable.Map[(Symbol, Type), String]()

    def sort(typ: Type): String =
      if (typ == globalsig.bool_type) "Bool" else if (typ == globalsig.int_type) "Int" else quote(typ.toSort.sortsym.name)

    /** An operation's name; without overloading, equal names of different types get a suffix. */
    def name(op: Expr): String = op match {
      // Without overloading, the first type a symbol is used with keeps the plain name and later
      // ones get _1, _2, … by order of first use. For example, f of type A→B gives |f|, and then f
      // of type C→D gives |f_1|.
      case Op(sym, typ, _, _) if !smtlib2Features.contains(SMTlib2Features.FunctionOverloading) =>
        overloaded.getOrElseUpdate((sym, typ), {
          val n = overloaded.keys.count(_._1 == sym)
          quote(if (n == 0) sym.name else sym.name + "_" + n)
        })
      case Op(sym, _, _, _) => quote(sym.name)
      // a selector of a data type (a partial operation), named as the operation it is declared as
      case POp(sym, typ, prio, _, _) => name(Op(sym, typ, prio, Nil))
      // A string literal's name is the string in double quotes, quoted again as a symbol: "ab"
      // becomes |"ab"|.
      case n: Numstring => quote("\"" + n.numstring + "\"")
      case n: Numint => quote(n.numint.toString)
      case e => throw kiv.basic.Typeerror(List("smtlib2: no operation " + e))
    }

    /**
     * Equivalence maps to =, which is equality on Bool. Binary and unary minus share "-" and are
     * told apart by their number of arguments.
     */
    private val builtins: List[(Expr, String)] = List(
      FormulaPattern.Neg.op -> "not", FormulaPattern.Con.op -> "and", FormulaPattern.Dis.op -> "or",
      FormulaPattern.Imp.op -> "=>", FormulaPattern.Equiv.op -> "=",
      FormulaPattern.Int.Less.op -> "<", FormulaPattern.Int.LessEq.op -> "<=", FormulaPattern.Int.Greater.op -> ">",
      FormulaPattern.Int.GreaterEq.op -> ">=", FormulaPattern.Int.Plus.op -> "+", FormulaPattern.Int.Minus.op -> "-",
      FormulaPattern.Int.Mult.op -> "*", FormulaPattern.Int.Div.op -> "div", FormulaPattern.Int.Mod.op -> "mod",
      FormulaPattern.Int.UnaryMinus.op -> "-")
    /**
     * Equality and if-then-else are matched by symbol, because their instances differ in type; the
     * rest must equal the listed operation.
     */
    private def builtinName(op: Expr): Option[String] = op match {
      case Op(sym, _, _, _) if sym == globalsig.eq_op.opsym => Some("=")
      case Op(sym, _, _, _) if sym == globalsig.ite_op.opsym => Some("ite")
      case _ => builtins.find(_._1 == op).map(_._2)
    }
    /**
     * Tells which operations need no declaration: those printed by builtinName, true and false,
     * and +1 and −1, which expr writes as sums and differences.
     */
    def builtin(op: Op): Boolean = builtinName(op).isDefined || op == globalsig.bool_true || op == globalsig.bool_false ||
      op == FormulaPattern.Int.PlusOne.op || op == FormulaPattern.Int.MinusOne.op

    /** The formula; patterns and no-patterns go on its outermost universal quantifier. */
    def expr(e: Expr, pattern: List[Expr] = Nil, nopattern: List[Expr] = Nil): String = e match {
      case All(vl, fma) =>
        // All patterns share one :pattern attribute, while each no-pattern gets its own
        // :no-pattern. Either is written only if the solver lists the matching feature.
        val annot = (if (smtlib2Features.contains(SMTlib2Features.QuantifierPattern) && pattern.nonEmpty)
            " :pattern (" + pattern.map(expr(_)).mkString(" ") + ")" else "") +
          (if (smtlib2Features.contains(SMTlib2Features.QuantifierNoPattern))
            nopattern.map(p => " :no-pattern " + expr(p)).mkString else "")
        // The body is printed without patterns, so only the outermost quantifier carries them.
        s"(forall (${bind(vl)}) " + (if (annot.isEmpty) expr(fma) else s"(! ${expr(fma)}$annot)") + ")"
      case Ex(vl, fma) => s"(exists (${bind(vl)}) ${expr(fma)})"
      case FormulaPattern.True() => "true"
      case FormulaPattern.False() => "false"
      case FormulaPattern.Int.PlusOne(n) => s"(+ ${expr(n)} 1)"
      case FormulaPattern.Int.MinusOne(n) => s"(- ${expr(n)} 1)"
      case Ap(op, args) if builtinName(op).isDefined => s"(${builtinName(op).get} ${args.map(expr(_)).mkString(" ")})"
      case Ap(op: Op, args) =>
        val fct = if (reads.contains(op)) "select" else if (writes.contains(op)) "store" else name(op)
        s"($fct ${args.map(expr(_)).mkString(" ")})"
      case Ap(op: POp, args) => s"(${name(op)} ${args.map(expr(_)).mkString(" ")})"
      // SMT-LIB numerals are non-negative, so −3 is written (- 3).
      case n: Numint if n.typ == globalsig.int_type => if (n.numint < 0) s"(- ${-n.numint})" else n.numint.toString
      case Numexpr(n) => expr(n)
      // An operation of function type that is not applied cannot be written as a first-order term.
      case op: Op if op.typ.funtypep => throw NotFirstOrderLogicException()
      case op: NumOp => name(op)
      case x: Xov => quote(x.xovsym.name)
      case _ => throw NotFirstOrderLogicException(e.toString)
    }
    /**
     * Each bound variable is written as (name sort).
     */
    private def bind(vl: Vl): String = vl.varlist1.map(x => s"(${expr(x)} ${sort(x.typ)})").mkString(" ")
  }
}

object Solver {
  /** Parts of SMT-LIB 2 that a solver understands. */
  object SMTlib2Features extends Enumeration {
    val FunctionOverloading, QuantifierPattern, QuantifierNoPattern = Value
  }
  type SMTlib2Features = SMTlib2Features.Value
  /** An option and its value, given by set-option. */
  type SMTlib2Option = (String, String)

  /**
   * Sorts that are printed as Bool and Int rather than declared.
   */
  private val builtinSorts: Set[Sort] = Set(globalsig.bool_sort, globalsig.int_sort)

  /** A symbol as SMT-LIB 2 quoted symbol; one starting with . or @ (reserved for the solvers, as the Java library's .mode) gets a _ before it. */
  def quote(name: String): String =
    "|" + (if (name.startsWith(".") || name.startsWith("@")) "_" + name else name).replace("|", "_").replace("\\", "_") + "|"
}
