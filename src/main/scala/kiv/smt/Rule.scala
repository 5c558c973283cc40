package kiv.smt

import kiv.config
import kiv.expr.{Expr, Op, Sort}
import kiv.expr.exprfuns.{mkimp, mkneg}
import kiv.expr.formulafct.{mkrawconjunction, mkrawdisjunction}
import kiv.kivstate.Devinfo
import kiv.printer.prettyprint.xpp
import kiv.proof.{Goalinfo, Maingoaltype, Seq, Sidegoaltype, Text, Tree}
import kiv.proof.treeconstrs.mkvtree
import kiv.rule._
import kiv.smt.Algorithm.{SpecEdge, SpecNode}
import kiv.spec.Datasortdef
import kiv.smt.Solver.{Model, Output, ReturnStatus, RuntimeOptions}
import kiv.smt.solver.{CVC4, Z3, Z3Java}
import kiv.util.MultiGraph
import kiv.util.basicfuns.{fail, print_info_fail}

/**
 * A rule that calls an SMT solver on the goal: the negated goal with the first-order axioms of the
 * unit's specification is handed to the solver of the settings (config.SMTSolver); the goal closes
 * when the solver answers unsatisfiable. Otherwise the rule fails, showing the counterexample the
 * solver found. The argument (Intsarg) is the time limit in ms, without one it is config.SMTTimeout.
 */
abstract class Rule(name: String, val debug: Boolean, val quantifierElimination: Boolean, val traceQI: Boolean)
    extends kiv.rule.Rule(name, Set(Maingoaltype, Sidegoaltype)) {

  def solver: Solver = config.SMTSolver.toLowerCase match {
    case "cvc4" => new CVC4(config.CVC4Path)
    case "z3java" => Z3Java
    case _ => new Z3(config.Z3Path)
  }

  def runtimeOptions: Set[RuntimeOptions.Type] =
    (if (quantifierElimination) Set(RuntimeOptions.QuantifierElimination) else Set[RuntimeOptions.Type]()) ++
    (if (traceQI) Set(RuntimeOptions.TraceQI) else Set())

  /**
   * The specification of the goal: its sorts and operations, with the first-order axioms of the
   * unit's specification and its free data types (of a data specification).
   */
  def flatExportSpec(seq: Seq, devinfo: Devinfo): FlatExportSpec = {
    val spec = scala.util.Try(devinfo.devinfosysinfo.sysdatas.dataspec).toOption
    val axioms = spec.map(_.specaxioms.filter(ax => ax.fmas.forall(ToolBox.firstOrder))).getOrElse(Nil)
    val datatypes = spec.filter(sp => sp.basicdataspecp || sp.gendataspecp).map(_.datasortdeflist.collect {
      case d: Datasortdef => new Datatype(d) }).getOrElse(Nil)
    val parts = (seq :: axioms).flatMap(_.fmas).map(_.sorts_ops_pops_of_expr())
    // a partial operation (a selector) not declared by its data type: a function of its type
    val pops = parts.flatMap(_._3).filterNot(datatypes.flatMap(_.constructors).flatMap(_.selectors.getOrElse(Nil)).contains)
    FlatExportSpec(parts.flatMap(_._1).filter(_.sortp).map(_.toSort).toSet -- datatypes.flatMap(_.sorts),
                   (parts.flatMap(_._2) ++ pops.map(p => Op(p.popsym, p.typ, p.prioint, Nil))).filter(op => ToolBox.isFOL(op.typ)).toSet,
                   axioms.zipWithIndex.map { case (ax, i) => new Lemma(ax, InternalLemmaName("axiom", (i + 1).toString)) },
                   datatypes, Nil, Nil, Nil, new MultiGraph[SpecNode, SpecEdge](Set(), Set()))
  }

  /** The solver's answer on the goal. */
  def prove(seq: Seq, devinfo: Devinfo, timeout: Int, options: Set[RuntimeOptions.Type] = runtimeOptions): Output = {
    if (!seq.fmas.forall(ToolBox.firstOrder)) fail()
    val flat = flatExportSpec(seq, devinfo)
    val goal = mkneg(mkimp(mkrawconjunction(seq.ant), mkrawdisjunction(seq.suc)))
    val (input, output) = try solver.checkSatisfiability(goal, flat.uninterpretedSorts.map(_.toType).collect { case s: Sort => s },
      flat.uninterpretedOps, flat.axioms, flat.dataTypes, flat.unconstrainedArrayInstances, flat.listInstances, options, timeout)
    catch { case _: NotFirstOrderLogicException => fail() }
    if (debug) println(input + output.processResult.stdout.mkString("\n", "\n", ""))
    output
  }

  /** The counterexample as text: the model's values, or the solver's answer after sat. */
  def counterexample(output: Output): String = output.model match {
    case Some(model: Model) =>
      (model.xovs.toList.map { case (x, v) => xpp(x) + " = " + xpp(v) } ++
       model.ops.toList.map { case (op, (params, body)) => xpp(op) + params.map(xpp(_)).mkString("(", ", ", ")") + " = " + xpp(body) })
        .mkString("\n")
    case None => output.processResult.stdout.map(_.trim).dropWhile(_ != "sat").drop(1).filterNot(_.startsWith("(error")).mkString("\n")
  }

  def check(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo): Testresult =
    if (seq.fmas.forall(ToolBox.firstOrder)) Oktestres else Notestres
  def checkArguments(seq: Seq, goalinfo: Goalinfo, devinfo: Devinfo, args: Rulearg): Testresult =
    if ((args.emptyargp || (args.intsargp && args.theints.length == 1)) && check(seq, goalinfo, devinfo) == Oktestres) Oktestres
    else Notestres

  def apply(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo, args: Rulearg): Ruleresult = {
    val output = prove(seq, devinfo, if (args.intsargp) args.theints.head else config.SMTTimeout)
    output.status match {
      case ReturnStatus.Proved => Ruleresult(name, mkvtree(seq, Nil, Text(name)), Refineredtype, args, Emptyrestarg, testres)
      case ReturnStatus.Counterexample =>
        // a solver gives a model (or the values of the goal's variables) only when asked to assume the goal satisfiable
        val withModel = if (output.model.isEmpty)
                          prove(seq, devinfo, if (args.intsargp) args.theints.head else config.SMTTimeout,
                                runtimeOptions + RuntimeOptions.AssumeSatisfiable)
                        else output
        print_info_fail(name, "counterexample found:\n" + counterexample(withModel))
      case _ => fail()
    }
  }
  def interactiveApply(seq: Seq, goalinfo: Goalinfo, testres: Testresult, devinfo: Devinfo): Ruleresult =
    apply(seq, goalinfo, testres, devinfo, Emptyarg)
  def update(tree: Tree, goalinfo: Goalinfo, restargs: Rulerestarg): List[Goalinfo] = Nil
}
