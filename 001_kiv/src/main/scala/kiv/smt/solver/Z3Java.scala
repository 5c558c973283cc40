/*
 * Translates KIV sorts, operations, datatypes, arrays, lists and formulas into a Z3 context
 * through the Z3 Java binding, asserts axioms and a negated goal, runs the check, and maps the
 * answer back into KIV terms. checkSatisfiability loads the native library, checks the installed
 * version, and has ContextWrapper.initialize build a context whose maps are filled in a fixed
 * order: built-in sorts, uninterpreted sorts, datatype, array and list sorts in DatatypeSorter
 * order, then operations. Each axiom and the goal is asserted with its own fresh boolean tracking
 * constant, so an unsatisfiable result can be split into Proved or Inconsistent through the unsat
 * core. A satisfiable result, when models are enabled, is rebuilt as a KIV Model through
 * getKivExpr, and the context is closed and any trace file deleted in a finally block.
 */
package kiv.smt.solver

import java.nio.file.Files
import java.nio.file.Path

import com.microsoft.z3.{ArithExpr, ArrayExpr, BoolExpr, Context, DatatypeExpr, FuncDecl, FuncInterp, IntExpr, IntNum, Pattern, Quantifier, Status, Version}
import kiv.basic.{Brancherror, Usererror}
import kiv.config
import kiv.expr.{All, Ap, Ex, Expr, FormulaPattern, Funtype, Numexpr, Numint, Numstring, Op, Sort, Vl1, Xov, formulafct}
import kiv.printer.prettyprint
import kiv.signature.globalsig
import kiv.smt.{Constructor, Datatype, DatatypeSorter, Lemma, ListInstance, NotFirstOrderLogicException, Operation, ProcessResult, Solver, ToolBox, UnconstrainedArrayInstance}
import kiv.smt.DatatypeSorter.{ArrayNode, DatatypeNode, ListNode}
import kiv.smt.Solver.{Features, Model, Output, QuantifierInstance, ReturnStatus, RuntimeOptions}

import scala.jdk.CollectionConverters._
import scala.collection.mutable
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.{Await, Future}
import scala.concurrent.duration.Duration
import scala.util.{Failure, Success}

/** For more information we refer to kiv.smt.Solver
  * The Z3Java solver consists of two parts.  At first ContextWrapper.initialize is called.
  * It creates a new Z3 context. In this case an ordinary instance of Context to define
  * and declare a goal and an axiomatisation, and an array of sorts and operations.
  * The created instance of ContextWrapper is returned to checkSatisfiability and used in checkSatGoal,
  * which does the actual work. */

object Z3Java extends Solver {

  /**
   * Minimum Z3 version as (major, minor, revision), compared lexicographically by versionCheck.
   */
  val requiredVersion = (4, 3, 2)

  /**
    * Loads the native Z3 Java library from the configured path; without one, the binding on the
    * class path loads its own. */
  private lazy val load = {
    // The lazy body runs on first access; if it throws, Scala evaluates it again on the next
    // access. Availability is checked first, so a missing binding yields a Usererror naming the
    // environment variable.
    if(!checkAvailability()) throw Usererror(List("The Java interface to Z3 is not available, " +
      "please set the environment variable \"" + config.environment.SMT_LIBZ3JAVA_PATH + "\""))
    // Only a configured path leads to an explicit System.load of its absolute form; otherwise this
    // block loads nothing.
    if (config.LibZ3JavaPath != None) {
      val libraryPath = config.LibZ3JavaPath.get.getAbsoluteFile().getPath();
      println("smt: loading " + libraryPath)
      System.load(libraryPath)
    }
  }

  /**
   * With a configured path this checks only that it is set, not that the library can be loaded;
   * without one, that the binding on the class path loads its native library.
   */
  def checkAvailability(): Boolean = config.LibZ3JavaPath != None ||
    (try { Version.getString(); true } catch { case _: Throwable => false })

   /** Setting supported features */
  override def features: Set[Features.Value] = Set(Features.FreeDatatypes, Features.LinearArithmetic, Features.NonlinearArithmetic,
                  Features.Lists, Features.UnconstrainedArrays, Features.Model, Features.UnsatCore)

   /**
    * Checks satisfiability of a sequence of expressions in the current environment
    *
    * @param goal : Expr to be verified -- the goal should be passed in negated
    * @param uninterpretedSorts : A set of uninterpreted sorts for the Z3 Solver to be declared with
    * @param uninterpretedOps : A set of uninterpreted Operations for the Z3 Solver to be declared with
    * @param axioms : A list of Lemmas (i.e., Axioms) to be added to the background of the proof
    * @param dataTypes : A list of datatypes to be declared to the Z3 solver
    * @param runtimeOptions : Optional parameters as defined in Solver.RuntimeOptions
    * @param timeout : SMT solver timeout
    */
  override def checkSatisfiability(goal: Expr,
                          uninterpretedSorts: Set[Sort],
                          uninterpretedOps: Set[Op],
                          axioms: List[Lemma],
                          dataTypes: List[Datatype],
                          unconstrainedArrayInstances: List[UnconstrainedArrayInstance],
                          listInstances: List[ListInstance],
                          runtimeOptions: Set[RuntimeOptions.Type],
                          timeout: Int): (String, Output) = {
    // Forcing the lazy val loads the library once per JVM, before any Z3 class is used for the
    // version query.
    load
    versionCheck()

    // All sorts and operations must be declared before any axiom is translated, because addAxiom
    // and checkSatGoal look them up in sortmap and opmap and fail on a missing key.
    val cxtWrapper = ContextWrapper.initialize(uninterpretedSorts, uninterpretedOps, dataTypes,
      unconstrainedArrayInstances, listInstances, runtimeOptions, timeout)
    val output = try {
    // A failure while translating or asserting an axiom is rethrown with the axiom's name and
    // pretty-printed sequent, keeping the original exception as cause.
    for (axiom <- axioms) {
      try cxtWrapper.addAxiom(axiom) catch {
        case e: Throwable =>
          throw new Exception("in axiom " + axiom.name + ": " + prettyprint.xpp(axiom.sequent), e)
      }
    }

    // The actual work
      cxtWrapper.checkSatGoal(goal)
    } finally {
      // Runs whether translation or the check succeeds or throws, so the native context is always
      // closed and the temporary trace file removed.
      cxtWrapper.dispose()
    }
    ("", output)
  }

  /**
   * Throws a Usererror with the installed version string when Z3 is older than requiredVersion.
   */
  private def versionCheck(): Unit = {
    val major = Version.getMajor
    val minor = Version.getMinor
    val revision = Version.getRevision
    // Each later clause applies only when the earlier components are equal. With (4, 3, 2): 4.2.9
    // fails the second clause, 4.3.1 fails the third, and 5.0.0 passes because a different major
    // makes the last two clauses true.
    if(!(major >= requiredVersion._1
      && (major != requiredVersion._1 || minor >= requiredVersion._2)
      && (major != requiredVersion._1 || minor != requiredVersion._2 || revision >= requiredVersion._3)))
      throw Usererror(List("The installed Z3 version is " +
        Version.getString() +
        ", KIV requires at least " +
        requiredVersion._1 + "." + requiredVersion._2 + "." + requiredVersion._3))
  }

  /**
   * Holds one Z3 context and solver for a single check, plus the maps from KIV sorts and
   * operations to Z3 sorts and declarations. selectset and storeset mark array read and write
   * operations, the list maps hold nil, cons, head and tail, charmap and emptystring hold
   * character and empty-string constructors from datatypes, and axiommap maps tracking constants
   * back to lemmas. The private constructor means only the companion's initialize creates
   * instances, always with empty maps.
   */
  private class ContextWrapper private (private[this] val context: Context,
                                        final val solver: com.microsoft.z3.Solver,
                                        val tracefile: Option[Path],
                                        val modelActivated: Boolean,
                                        private[this] val sortmap: mutable.Map[Sort, com.microsoft.z3.Sort] = mutable.Map(),
                                        private[this] val opmap: mutable.Map[Op, FuncDecl[_]] = mutable.Map(),
                                        private[this] val selectset: mutable.Set[Op] = mutable.Set(), // set of operations to be interpreted as select
                                        private[this] val storeset: mutable.Set[Op] = mutable.Set(), // set of operations to be interpreted as store
                                        private[this] val nilmap: mutable.Map[Op, com.microsoft.z3.Expr[_]] = mutable.Map(),
                                        private[this] val consmap: mutable.Map[Op, FuncDecl[_]] = mutable.Map(),
                                        private[this] val headmap: mutable.Map[Op, FuncDecl[_]] = mutable.Map(),
                                        private[this] val tailmap: mutable.Map[Op, FuncDecl[_]] = mutable.Map(),
                                        private[this] val axiommap: mutable.Map[BoolExpr, Lemma] = mutable.Map(),
                                        private[this] val charmap: mutable.Map[Numstring, FuncDecl[_]] = mutable.Map(),
                                        var emptystring: Option[FuncDecl[_]] = None) {

    /**
     * The finally clause deletes the trace file even if closing the context throws; deleteIfExists
     * does nothing for an absent file.
     */
    def dispose(): Unit = try context.close() finally tracefile.foreach(Files.deleteIfExists)

    /**
     * Closes the lemma's sequent and translates it, passing the lemma's name as quantifier id and
     * its patterns and no-patterns; apply attaches these only to a top-level universal quantifier.
     */
    def addAxiom(lemma: Lemma): Unit = {
      def formula: com.microsoft.z3.Expr[_] = {
        val closedexpr = ToolBox.sequentToClosedExpr(lemma.sequent)
        apply(closedexpr, lemma.name.map(_.toString()), lemma.pattern, lemma.nopattern)
      }
      // A fresh boolean constant tags this assertion; when it appears in the unsat core, axiommap
      // turns it back into the lemma.
      val unsatCoreId = context.mkFreshConst("unsatcore", context.getBoolSort).asInstanceOf[BoolExpr]
      solver.assertAndTrack(formula.asInstanceOf[BoolExpr], unsatCoreId)
      axiommap += (unsatCoreId -> lemma)
    }

    /**
     * Translates and asserts the goal with a tracking constant, runs the check on another thread
     * while staying interruptible, then classifies the status and builds the unsat core or a
     * model.
     */
    def checkSatGoal(goal: Expr): Output = {

      val free = goal.free
      val newConsts = free map (xov => context.mkFreshConst(xov.xovsym.name, sortmap(xov.typ.asInstanceOf[Sort])))

      // Free variables become Z3 constants through the Xov case of apply, so every occurrence of a
      // name and sort denotes the same constant.
      val formula = apply(goal).asInstanceOf[BoolExpr]

      // Whether this constant appears in the unsat core decides between Proved and Inconsistent.
      val goalId = context.mkFreshConst("goal", context.getBoolSort).asInstanceOf[BoolExpr]
      solver.assertAndTrack(formula, goalId)

      // check runs in a Future on the global execution context, so this thread stays free to react
      // to an interrupt.
      val z3Future = Future { solver.check }
      // keep waiting for Z3; an interrupt cancels the running check
      while (!z3Future.isCompleted) {
        try
          Await.ready(z3Future, Duration.Inf)
        catch {
          case _: InterruptedException =>
            context.interrupt()
        }
      }

      // value is defined here because the loop ends only after completion; a Failure carries
      // whatever check threw.
      val result = z3Future.value.get
      // The trace file is parsed only after the check finished writing it; without tracing the
      // list is empty.
      val parsedTraceFile: List[QuantifierInstance] = tracefile.map(Z3TraceFile(_)) getOrElse Nil

      val (rs, unsatCore, model) = result match {
        case Failure(e) => throw e
        case Success(status) => status match {
          case Status.UNKNOWN => (ReturnStatus.Unknown, Nil, None)
          // Without model activation, satisfiability is reported as a counterexample with no
          // model.
          case Status.SATISFIABLE if !modelActivated => (ReturnStatus.Counterexample, Nil, None)
          case Status.SATISFIABLE => // Extracting counterexample from Z3 model

            // Keyed by declaration id, so model constants and functions can be told apart as
            // declared operations or goal variables.
            val revopmap = opmap.map(pair => (pair._2.getId, pair._1)).toMap
            val revsortmap = sortmap.map(_.swap).toMap[com.microsoft.z3.Sort, Sort]
            val model = solver.getModel
            val freevars = goal.free
            // Evaluates each free goal variable with model completion enabled; the returned values
            // are not kept.
            freevars foreach (v => model.eval(apply(v), true))

            var xovModelMap: Map[Xov, Expr] = Map()
            var opModelMap: Map[Op, (List[Xov], Expr)] = Map()
            var sortUniverseList: List[com.microsoft.z3.Expr[_]] = Nil

            // Each uninterpreted sort in the model becomes a free datatype whose constructors are
            // the elements of its finite universe; passing the universe to getKivExpr makes those
            // elements constants rather than variables.
            val freeDatatypeList = model.getSorts().map(a => {
              val universe = model.getSortUniverse(a)
              val sortUniverse = universe.map(e => {
                   Constructor(getKivExpr(e, universe.toList), None)}).toList
              sortUniverseList = sortUniverseList ++ universe.toList
              val name = a.getName().toString
              val newSort = Sort(Symbol(name))
              Datatype(Set(newSort.toSort), sortUniverse.toSet, freely = true, None)
            }).toList

            // A constant whose declaration is a known operation is recorded as a nullary
            // operation; any other constant is rebuilt as a variable from its name and sort and
            // kept only if it is a free goal variable, so constants such as the tracking ones are
            // dropped.
            model.getConstDecls.foreach(f => {
              val interpr = getKivExpr(model.getConstInterp(f), List())
              if(revopmap.contains(f.getId)) { //its an op
                val op: Op = revopmap(f.getId)
                opModelMap = opModelMap + (op -> (List(), interpr))
              } else { //its a Xov
                val xov = new Xov(Symbol(f.getName.toString), revsortmap(model.getConstInterp(f).getSort), false)
                if(free.contains(xov)) xovModelMap = xovModelMap + (xov -> interpr)
              }
            })
            // Only interpretations with at least one argument are handled here. Parameters are
            // named x0, x1, … and the entry table plus else value is folded by createITE, e.g.
            // entries (1)→5 and (2)→7 with else 0 become ite(x0=1, 5, ite(x0=2, 7, 0)).
            model.getFuncDecls.foreach(f => {
              val num = f.getDomainSize
              if(num != 0) {
                val domain = f.getDomain().map(s => revsortmap(s)).toList
                var names: List[String] = List()
                (0 until num).foreach(i => names = "x" + i :: names)
                names = names.reverse
                assert(names.size == domain.size)
                val vars = names.zip(domain).map { case (name, sort) => new Xov(Symbol(name), sort, false) }
                val entries = model.getFuncInterp(f).getEntries.toList
                val elseValue = model.getFuncInterp(f).getElse
                val z3expr = if (entries.isEmpty) elseValue else createITE(names, entries, elseValue)
                val expr = getKivExpr(z3expr, List())

                // Interpretations of functions that are not declared operations are dropped.
                if(revopmap.contains(f.getId)) { //its an op
                  opModelMap = opModelMap + (revopmap(f.getId) -> (vars, expr))
                }
              }
            })
            val kivModel = new Model(opModelMap, xovModelMap, freeDatatypeList)
            (ReturnStatus.Counterexample, Nil, Some(kivModel))
          // Core entries other than the goal are mapped to lemma names; lemmas without a name add
          // nothing. If the goal is in the core, it was needed and the result is Proved; otherwise
          // the axioms alone are contradictory.
          case Status.UNSATISFIABLE =>
            val unsatCoreIds = solver.getUnsatCore
            val unsatCore = unsatCoreIds.filterNot(_ == goalId).flatMap(id => axiommap(id.asInstanceOf[BoolExpr]).name).toList
            if (unsatCoreIds.contains(goalId)) (ReturnStatus.Proved, unsatCore, None)
            else (ReturnStatus.Inconsistent, unsatCore, None)
        }
      }

      // No external process runs, so the process result is fixed to empty lists and Some(0).
      Output(rs, ProcessResult(Nil, Nil, Some(0)), parsedTraceFile, unsatCore.toSet, model)
    }

    //recursively traverse the entries and ast nodes to find the leaf nodes to assemble the if then else branches
    private def createITE(varnames: List[String], entries: List[FuncInterp.Entry[_]], elseValue: com.microsoft.z3.Expr[_]): com.microsoft.z3.Expr[_] = {
      // Requires a non-empty entry list. Each entry becomes a conjunction of equalities between
      // the positional constants x0, x1, … and the entry's arguments, with the first entry as the
      // outermost ite and the else value innermost.
      val e = entries.head
      val args = e.getArgs().toList
      val value = e.getValue
      val eqs = args.zipWithIndex.map({ case (a, i) =>
        // mkConst with the same name and sort yields the same constant, and getKivExpr turns these
        // undeclared constants into variables that match those built for the model at the caller.
        context.mkEq(context.mkConst(varnames(i),a.getSort.asInstanceOf[com.microsoft.z3.Sort]),a)
      })
      val argsCon = context.mkAnd(eqs:_*)
      if(entries.size == 1) context.mkITE(argsCon, value, elseValue)
      else (context.mkITE(argsCon, value, createITE(varnames,entries.tail,elseValue)))
    }

    /**
     * Converts a Z3 term back into a KIV expression recursively; the reverse maps are rebuilt on
     * every call, recursive ones included. sortConstructors lists universe elements that must
     * become operations rather than variables.
     */
    private def getKivExpr(z: com.microsoft.z3.Expr[_], sortConstructors : List[com.microsoft.z3.Expr[_]]): Expr = {

      val revopmap:       Map[FuncDecl[_], Op] = opmap.map(_.swap).toMap
      val revsortmap:     Map[com.microsoft.z3.Sort, Sort] = sortmap.map(_.swap).toMap
      val revconsmap:     Map[Int, Op] = consmap.map({case (key, value) => (value.getId, key)}).toMap
      val revnilmap:      Map[com.microsoft.z3.Expr[_], Op] = nilmap.map(_.swap).toMap

      z match {
        // Integer literals keep arbitrary size through BigInteger, with the KIV sort found by
        // reversing sortmap.
        case z: IntNum => Numint(z.getBigInteger, revsortmap(z.getSort))
        // List nil values are matched by expression equality before the general datatype case.
        case z: DatatypeExpr[_] if revnilmap.contains(z) => revnilmap(z)
        // Other datatype terms are decomposed through the list cons declarations in consmap,
        // converting each argument recursively.
        case z: DatatypeExpr[_] =>
          val args = z.getArgs
          val func = z.getFuncDecl()
          if(!revconsmap.contains(func.getId))  {
            println("fail: " + func)
            ???
          }
          val op: Op = revconsmap(func.getId)
          Ap(op, args.map(a => getKivExpr(a, sortConstructors)).toList)
        // Bound variables and body are converted recursively; isExistential chooses between Ex and
        // All.
        case z: Quantifier =>
          val z3Args = z.getArgs
          val z3Expr = z.getBody
          val kivArgs = Vl1(z3Args.map(a => getKivExpr(a, sortConstructors)).toList)
          val kivExpr = getKivExpr(z3Expr, sortConstructors)
          if(z.isExistential) Ex(kivArgs, kivExpr) else All(kivArgs, kivExpr)
        // Integer terms are recognised by operator kind. A constant with no declared operation
        // becomes a variable, and a declared operation becomes the bare operation or its
        // application.
        case z: IntExpr =>
          val args = z.getArgs.map(a => getKivExpr(a, sortConstructors)).toList
          if(z.isLT) FormulaPattern.Int.Less(args(0), args(1))
          else if (z.isLE) FormulaPattern.Int.LessEq(args(0), args(1))
          else if (z.isGT) FormulaPattern.Int.Greater(args(0), args(1))
          else if (z.isGE) FormulaPattern.Int.GreaterEq(args(0), args(1))
          else if (z.isAdd()) FormulaPattern.Int.Plus(args(0), args(1))
          else if (z.isUMinus()) FormulaPattern.Int.UnaryMinus(args(0))
          else if (z.isSub()) FormulaPattern.Int.Minus(args(0), args(1))
          else if (z.isMul()) FormulaPattern.Int.Mult(args(0), args(1))
          else if (z.isDiv()) FormulaPattern.Int.Div(args(0), args(1))
          else if (z.isModulus()) FormulaPattern.Int.Mod(args(0), args(1))
          else if (z.isEq()) FormulaPattern.Eq(args(0), args(1))
          else
            if(z.isConst() && (!revopmap.contains(z.getFuncDecl))) Xov(Symbol(z.getFuncDecl.getName().toString),revsortmap(z.getSort),false)
            else if(!revopmap.contains(z.getFuncDecl)) {
              println("fail: " + z)
              ???
            } else {
              val op: Op = revopmap(z.getFuncDecl)
              if(args.size == 0) op
              else Ap(op,args)
            }

        // Remaining terms are booleans and connectives. And and Or keep all their arguments, and
        // ite becomes an application of the KIV ite operation.
        case z =>
          val args = z.getArgs.map(a => getKivExpr(a, sortConstructors)).toList
          if(z.isTrue) globalsig.bool_true
          else if (z.isFalse) globalsig.bool_false
          else if (z.isAnd) formulafct.mkrawconjunction(args)
          else if (z.isOr) formulafct.mkrawdisjunction(args)
          else if (z.isImplies) FormulaPattern.Imp(args(0),args(1))
          else if (z.isEq) {
            // Equality on this path is expected to be binary before mapping to the KIV equation.
            assert(args.size == 2)
            FormulaPattern.Eq(args(0),args(1))
          }
          else if (z.isNot) FormulaPattern.Neg(args(0))
            else if (z.isITE) Ap(globalsig.ite_op, args)
            else
            if(!z.isConst()) {
              println("fail: " + z)
              ???
            } else {
              // Declared operations map back directly; universe elements become new operations
              // named after their declaration, with its range sort. Any other constant becomes a
              // variable.
              if(revopmap.contains(z.getFuncDecl) || sortConstructors.contains(z)) {
                val op: Op = if(revopmap.contains(z.getFuncDecl)) revopmap(z.getFuncDecl) else Op(Symbol(z.getFuncDecl.getName.toString), revsortmap(z.getFuncDecl.getRange),0,Nil)
                if(args.size == 0) op
                else Ap(op,args)
              } else Xov(Symbol(z.getFuncDecl.getName.toString),revsortmap(z.getSort),false)

            }

      }
    }

    /**
     * Translates a KIV expression into a Z3 term. The quantifier id and patterns take effect only
     * on a top-level universal quantifier, because every recursive call uses the defaults; the Z3
     * binding takes null to mean none.
     */
    private def apply(e: Expr, toplevelAllQuantifierId: Option[String] = None, toplevelQuantifierPattern: List[Expr] = Nil, toplevelQuantifierNoPattern: List[Expr] = Nil): com.microsoft.z3.Expr[_] =
      e match {
        case All(vl, fma) =>
          val formula = apply(fma)
          // Bound variables are translated as named constants, which mkForall and mkExists
          // abstract into bound variables.
          val boundVariables = vl.varlist1.map(x => apply(x, None))
          val qid = toplevelAllQuantifierId match {
            case None       => null
            case Some(name) => context.mkSymbol(name)
          }
          // Empty pattern or no-pattern lists are passed as null instead of empty arrays.
          val pattern: Array[Pattern] = if(toplevelQuantifierPattern == Nil) null else toplevelQuantifierPattern.map(x => context.mkPattern(apply(x))).toArray
          val nopattern = if(toplevelQuantifierNoPattern == Nil) null else toplevelQuantifierNoPattern.map(x => apply(x)).toArray
          // Weight 0, with the optional quantifier id and no skolem id.
          context.mkForall(boundVariables.toArray, formula.asInstanceOf[BoolExpr], 0, pattern, nopattern, qid, null)
        case Ex(vl, fma) =>
          val formula = apply(fma)
          val boundVariables = vl.varlist1.map(x => apply(x, None))
          context.mkExists(boundVariables.toArray, formula.asInstanceOf[BoolExpr], 0, null, null, null, null)
        case FormulaPattern.True()                      => context.mkTrue
        case FormulaPattern.False()                     => context.mkFalse
        case FormulaPattern.Con(fma1, fma2)             => context.mkAnd(apply(fma1).asInstanceOf[BoolExpr], apply(fma2).asInstanceOf[BoolExpr])
        case FormulaPattern.Dis(fma1, fma2)             => context.mkOr(apply(fma1).asInstanceOf[BoolExpr], apply(fma2).asInstanceOf[BoolExpr])
        case FormulaPattern.Imp(fma1, fma2)             => context.mkImplies(apply(fma1).asInstanceOf[BoolExpr], apply(fma2).asInstanceOf[BoolExpr])
        case FormulaPattern.Equiv(fma1, fma2)           => context.mkEq(apply(fma1), apply(fma2))
        // A double negation is dropped before the general negation case.
        case FormulaPattern.Neg(FormulaPattern.Neg(fma))=> apply(fma)
        case FormulaPattern.Neg(fma)                    => context.mkNot(apply(fma).asInstanceOf[BoolExpr])
        // Equality and ite are matched before the general application case, which would otherwise
        // look them up in opmap; addOp never stores built-ins there.
        case Ap(globalsig.eq_op, List(lhs, rhs))        => context.mkEq(apply(lhs), apply(rhs))
        case Ap(globalsig.ite_op, List(bxp, either, or))=> context.mkITE(apply(bxp).asInstanceOf[BoolExpr], apply(either), apply(or))

        // Operands are cast to arithmetic terms, so a non-arithmetic operand fails with a
        // ClassCastException.
        case FormulaPattern.Int.Less(lhs, rhs)        => context.mkLt(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.LessEq(lhs, rhs)      => context.mkLe(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.Greater(lhs, rhs)     => context.mkGt(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.GreaterEq(lhs, rhs)   => context.mkGe(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        // Successor and predecessor are expressed as addition or subtraction of the literal 1.
        case FormulaPattern.Int.PlusOne(n)            => context.mkAdd(apply(n).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], context.mkInt(1))
        case FormulaPattern.Int.Plus(lhs, rhs)        => context.mkAdd(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.UnaryMinus(n)         => context.mkUnaryMinus(apply(n).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.MinusOne(n)           => context.mkSub(apply(n).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], context.mkInt(1))
        case FormulaPattern.Int.Minus(lhs, rhs)       => context.mkSub(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.Mult(lhs, rhs)        => context.mkMul(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        case FormulaPattern.Int.Div(lhs, rhs)         => context.mkDiv(apply(lhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]], apply(rhs).asInstanceOf[ArithExpr[com.microsoft.z3.ArithSort]])
        // Z3's mod takes only integer terms, hence the narrower cast.
        case FormulaPattern.Int.Mod(lhs, rhs)         => context.mkMod(apply(lhs).asInstanceOf[IntExpr], apply(rhs).asInstanceOf[IntExpr])

          
        // Arguments are translated first, then the operation is dispatched by the map that holds
        // it: array select and store, then list cons, head and tail, otherwise a declaration from
        // opmap.
        case Ap(op: Op, terms) =>
          val z3terms = terms.map(x => apply(x, None))
          if (selectset.contains(op))                 context.mkSelect(z3terms(0).asInstanceOf[ArrayExpr[com.microsoft.z3.Sort, com.microsoft.z3.Sort]], z3terms(1).asInstanceOf[com.microsoft.z3.Expr[com.microsoft.z3.Sort]])
          else if (storeset.contains(op))             context.mkStore(z3terms(0).asInstanceOf[ArrayExpr[com.microsoft.z3.Sort, com.microsoft.z3.Sort]], z3terms(1).asInstanceOf[com.microsoft.z3.Expr[com.microsoft.z3.Sort]], z3terms(2).asInstanceOf[com.microsoft.z3.Expr[com.microsoft.z3.Sort]])
          else if (consmap.contains(op))              context.mkApp(consmap(op), z3terms(0), z3terms(1))
          else if (headmap.contains(op))              context.mkApp(headmap(op), z3terms.head)
          else if (tailmap.contains(op))              context.mkApp(tailmap(op), z3terms.head)
          else {
            // An operation missing from opmap makes this lookup throw NoSuchElementException.
            val z3fct = opmap(op)
            context.mkApp(z3fct, z3terms: _*)
          }

        // A function-typed operation used as a value is rejected as not first-order; list nils
        // come from nilmap and other constants are nullary applications.
        case op: Op =>
          if (op.typ.isInstanceOf[Funtype]) throw NotFirstOrderLogicException()
          else if (nilmap.contains(op))               nilmap(op)
          else                                        context.mkApp(opmap(op))

        // Only literals of the KIV int sort match; the decimal string keeps values of any size.
        case Numint(x, globalsig.int_sort)          => context.mkInt(x.toString())
        case Numexpr(n)                             => apply(n)
        // Characters are the constructors that addDatatype stored in charmap.
        case n: Numstring if n.numtype == globalsig.char_sort => context.mkApp(charmap(n))
        // Strings are decomposed one character at a time: "ab" becomes + applied to char 'a' and
        // string "b", and "b" to 'b' and "", which maps to the empty-string constructor.
        case Numstring(s, globalsig.string_sort) =>
          if(s == "") context.mkApp(emptystring.get)
          else apply(FormulaPattern.String.+(Numstring(s.head.toString, globalsig.char_sort), Numstring(s.tail, globalsig.string_sort)))
        // A variable is a constant named after its symbol, in the Z3 sort found in sortmap.
        case x: Xov                                 => context.mkConst(toSymbol(x), sortmap(x.typ.asInstanceOf[Sort]))
      }

    /**
     * Must run before the other declarations, because later steps resolve bool and int through
     * sortmap.
     */
    private def addPredefinedSorts() {
      sortmap += (globalsig.bool_sort -> context.getBoolSort)
      sortmap += (globalsig.int_sort -> context.getIntSort)
    }

    /**
     * Bool and int are skipped so they keep Z3's built-in sorts; every other sort becomes an
     * uninterpreted sort of the same name.
     */
    private def addSort(sort: Sort) {
      if(sort == globalsig.bool_sort || sort == globalsig.int_sort)
        return

      val z3sort = context.mkUninterpretedSort(sort.sortsym.name)
      sortmap += (sort -> z3sort)
    }

    /**
     * Declares all sorts of one freely generated datatype together, so they may refer to each
     * other. Groups containing bool or int are skipped.
     */
    private def addDatatype(dataType: Datatype) {
      if(dataType.sorts.contains(globalsig.bool_sort.toSort) || dataType.sorts.contains(globalsig.int_sort.toSort))
        return

      assert(dataType.freely)

      val sortList = dataType.sorts.toList
      val sortSymbols = sortList.map(sort => toSymbol(sort.sortsym))
      // Constructors are grouped by sort; a sort with no constructors makes the lookup below
      // throw.
      val constructorsMap = dataType.constructors.groupBy(_.sort)
      var constructorToZ3 = Map[Constructor, com.microsoft.z3.Constructor[Object]]()
      val constructorsArray = sortList.map(sort => {
        constructorsMap(sort).map(constructor => {
          // Constants have no fields; without selectors the field names are generated from the
          // argument types, otherwise selector names are used.
          val fieldNames = if(constructor.isConst) null
              else if (constructor.selectors == None) constructor.op.typ.typelist.map(typ => "blabla" + typ)
              else constructor.selectors.get.map(_.opsym.name)
          // A field whose sort is in this group is referenced by its index with a null sort, other
          // sorts must already be in sortmap. For sorts [tree, forest], node: elem × forest → tree
          // gives sorts (elem, null) and references (0, 1).
          val (fieldSorts, fieldSortRefs) = if(constructor.isConst) (null, null)
            else constructor.op.typ.typelist.map(typ => {
              val tsort = typ.asInstanceOf[Sort]

              // sorts of this datatype are referenced by their index, all others directly
              val sortRefIndex = sortList.indexOf(tsort.toSort)
              if(sortRefIndex != -1)
                (null, sortRefIndex)
              else
                (sortmap(tsort), 0)
            }).unzip
          // Every constructor receives this same tester name.
          val testpred = "__testpred__"
          val fieldNamesArray = if(fieldNames == null) null else fieldNames.toArray
          val fieldSortsArray = if(fieldSorts == null) null else fieldSorts.toArray
          val fieldSortRefsArray = if(fieldSortRefs == null) null else fieldSortRefs.toArray
          // Constructor names are the operation name, a character in single quotes or two double
          // quotes for the empty string; anything else raises Brancherror.
          val opstring = constructor.op match {
            case op: Op => op.opsym.name
            case Numstring(n, globalsig.char_sort) => "'" + n + "'"
            case Numstring("", globalsig.string_sort) => "\"\""
            case _ => throw new Brancherror
          }
          val z3Constructor = context.mkConstructor[Object](opstring, testpred, fieldNamesArray, fieldSortsArray, fieldSortRefsArray)
          constructorToZ3 += (constructor -> z3Constructor)
          z3Constructor
        }).toArray
      }).toArray

      // After declaration, constructors and accessors are registered so apply and getKivExpr can
      // find them.
      val z3Sorts = context.mkDatatypeSorts(sortSymbols.toArray, constructorsArray)
      constructorToZ3.foreach({case (constructor, z3Constructor) => {
        val z3op = z3Constructor.ConstructorDecl()
        constructor.op match {
          case op: Op => opmap += (op -> z3op)
          // Characters and the empty string are not operations, so they are kept in charmap and
          // emptystring.
          case n@Numstring(_, globalsig.char_sort) => charmap += (n -> z3op)
          case Numstring("", globalsig.string_sort) => emptystring = Some(z3op)
          case _ => throw new Brancherror
        }
        // Selectors pair with accessor declarations in field order.
        if(constructor.selectors != None) {
          (constructor.selectors.get zip z3Constructor.getAccessorDecls).foreach({case (op, decl) => opmap += (op.asInstanceOf[Op] -> decl)})
        }
      }})

      (sortList zip z3Sorts).foreach({case (sort, z3Sort) => {
        // Each KIV sort is mapped to the Z3 sort produced at the same position.
        sortmap += (sort.toType.asInstanceOf[Sort] -> z3Sort)
      }})
    }

    /**
     * Index and element sorts must already be declared; the read and write operations are marked
     * so apply emits select and store.
     */
    private def addArraySort(arrayType: UnconstrainedArrayInstance): Unit = {
      val z3sort = context.mkArraySort(sortmap(arrayType.index.asInstanceOf[Sort]), sortmap(arrayType.elem.asInstanceOf[Sort]))
      sortmap += (arrayType.sort.toType.asInstanceOf[Sort] -> z3sort)
      selectset += arrayType.read
      storeset += arrayType.write
    }

    /**
     * Uses Z3's built-in list sort; nil is stored as a term, while cons, head and tail are
     * declarations keyed by the KIV operations.
     */
    private def addListSort(listType: ListInstance) : Unit = {
      val z3sort = context.mkListSort(toSymbol(listType.sort.sortsym),sortmap(listType.elem.asInstanceOf[Sort]))
      sortmap += (listType.sort.toType.asInstanceOf[Sort] -> z3sort)
      nilmap += (Operation.toOp(listType.empty) -> z3sort.getNil)
      consmap += (listType.prepend -> z3sort.getConsDecl)
      headmap += (listType.first -> z3sort.getHeadDecl)
      tailmap += (listType.rest -> z3sort.getTailDecl)
    }

    /**
     * Declares an uninterpreted operation, rejecting types that are not first-order. Built-in
     * operations are skipped because apply translates them directly.
     */
    private def addOp(op: Op) {
      if (!ToolBox.isFOL(op.typ))
          throw NotFirstOrderLogicException()

      val builtin = FormulaPattern.True.op == op ||
                      FormulaPattern.False.op == op ||
                      FormulaPattern.Con.op == op ||
                      FormulaPattern.Dis.op == op ||
                      FormulaPattern.Imp.op == op ||
                      FormulaPattern.Equiv.op == op ||
                      FormulaPattern.Neg.op == op ||
                      globalsig.eq_op == op ||
                      globalsig.ite_op == op ||
                      FormulaPattern.Int.Less.op == op ||
                      FormulaPattern.Int.LessEq.op == op ||
                      FormulaPattern.Int.Greater.op == op ||
                      FormulaPattern.Int.GreaterEq.op == op ||
                      FormulaPattern.Int.Plus.op == op ||
                      FormulaPattern.Int.PlusOne.op == op ||
                      FormulaPattern.Int.UnaryMinus.op == op ||
                      FormulaPattern.Int.MinusOne.op == op ||
                      FormulaPattern.Int.Minus.op == op ||
                      FormulaPattern.Int.Mult.op == op ||
                      FormulaPattern.Int.Div.op == op ||
                      FormulaPattern.Int.Mod.op == op

      if(builtin) {
        return
      }
      // A sort type gives a constant declaration and a function type a function declaration; all
      // argument and result sorts must already be in sortmap.
      var z3sym = context.mkSymbol(op.opsym.name)
      val decl = op.typ match {
          case s: Sort                  =>
            context.mkConstDecl(z3sym, sortmap(s))
          case Funtype(typlist, typ)    =>
            context.mkFuncDecl(z3sym, typlist.map(s => sortmap(s.asInstanceOf[Sort])).toArray[com.microsoft.z3.Sort], sortmap(typ.asInstanceOf[Sort]))
        }
        opmap += (op -> decl)
    }

    /**
     * Symbols are built from the symbol name alone, so equal names give equal Z3 symbols.
     */
    private def toSymbol(sym: Symbol): com.microsoft.z3.Symbol =
      context.mkSymbol(sym.name)

    private def toSymbol(op: Op): com.microsoft.z3.Symbol = toSymbol(op.opsym)

    private def toSymbol(xov: Xov): com.microsoft.z3.Symbol = toSymbol(xov.xovsym)
  }

  /**
   * Creates the context and solver from the runtime options, then fills the wrapper's maps in
   * dependency order.
   */
  private object ContextWrapper {

    /** Initializes a new Z3 context with the given sorts and operations. */
    def initialize(uninterpretedSorts: Set[Sort],
                   uninterpretedOps: Set[Op],
                   dataTypes: List[Datatype],
                   unconstrainedArrayInstances: List[UnconstrainedArrayInstance],
                   listInstances : List[ListInstance],
                   runtimeOptions: Set[Solver.RuntimeOptions.Type],
                   timeout: Int)
    : ContextWrapper = {
      // AssumeSatisfiable switches on models, MBQI and pulling of nested quantifiers and switches
      // off unsat cores and e-matching; without it these are reversed.
      val assumeSat = runtimeOptions.contains(Solver.RuntimeOptions.AssumeSatisfiable)
      val modelActivated = assumeSat
      val modelParam = if(modelActivated) "true" else "false"
      val unsatCoreParam = if(assumeSat) "false" else "true"
      val doTrace = runtimeOptions.contains(Solver.RuntimeOptions.TraceQI)
      // The temporary trace file is deleted again by dispose.
      val traceFile = if(doTrace) Some(Files.createTempFile("z3trace", ".log")) else None

      // Context configuration with auto_config off; the trace file name is empty when tracing is
      // off.
      val config = Map("auto_config" -> "false",
        "timeout" -> timeout.toString,
          "model" -> modelParam,
          "unsat_core" -> unsatCoreParam,
          "trace" -> doTrace.toString(),
          "trace_file_name" -> (if(traceFile == None) "" else traceFile.get.toString()))
      val context = new Context(config.asJava)
      // Tracing takes precedence: it uses plain smt even when quantifier elimination is requested,
      // which otherwise runs qe before smt.
      val firstTactic =
        if(doTrace) context.mkTactic("smt")
        else if(runtimeOptions.contains(RuntimeOptions.QuantifierElimination))
          context.then(context.mkTactic("qe"), context.mkTactic("smt"))
        else context.mkTactic("smt")

      // Solver parameters repeat the timeout and unsat-core choice and set the quantifier
      // strategy.
      val solver = context.mkSolver(firstTactic)
      val params = context.mkParams()
      params.add("unsat_core", !assumeSat)
      params.add("timeout", timeout)
      params.add("mbqi", assumeSat)
      params.add("ematching", !assumeSat)
      params.add("macro-finder", true)
      params.add("pull-nested-quantifiers", assumeSat)
      solver.setParameters(params)

      // Built-in sorts come first, then uninterpreted sorts, then the complex sorts that refer to
      // them, and operations last because their signatures refer to all sorts.
      val wrapper = new ContextWrapper(context, solver, traceFile, modelActivated)
      wrapper.addPredefinedSorts()
      uninterpretedSorts foreach wrapper.addSort
      // Nodes are processed in the order DatatypeSorter returns, each dispatched to the matching
      // declaration method.
      val complexSortNodes = DatatypeSorter(dataTypes, unconstrainedArrayInstances, listInstances)
      complexSortNodes foreach {
        case DatatypeNode(dataType) => wrapper.addDatatype(dataType)
        case ArrayNode(arrayType)   => wrapper.addArraySort(arrayType)
        case ListNode(listType)     => wrapper.addListSort(listType)
      }
      uninterpretedOps foreach wrapper.addOp
      wrapper
    }
  }
}
