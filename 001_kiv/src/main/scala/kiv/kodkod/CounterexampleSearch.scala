/*
 * Searches for a counterexample to a theorem by translating specification axioms into Kodkod
 * formulas and solving them with an incremental SAT solver at growing scopes. The companion object
 * looks up the specification, builds the symbol mapping and theorem formula, and creates the
 * search object. The search object builds every axiom formula once, when it is constructed. The
 * timed checkTheorem runs the recursive checkTheorem on a worker thread. For each scope, the
 * recursive method makes a fresh solver, loads all axioms through specModel, then solves the
 * theorem formula.
 */
package kiv.kodkod

import java.util.concurrent._

import kiv.expr.{Expr, Sort}
import kiv.kivstate.Devinfo
import kiv.spec.Spec
import kiv.config

import kodkod.ast.Formula
import kodkod.engine._
import kodkod.engine.satlab.SATFactory
import kodkod.engine.config.Options
import kodkod.instance.{Universe, Bounds}

case class CounterexampleSearch(private val devinfo: Devinfo,
                                private val topSpec : Spec,
                                private val sMapping: SymbolMapping,
                                private val freeClosureSorts : List[Sort]) {

  /**
   * These four axiom lists are built once, at construction, and reused unchanged for every scope
   * tried.
   */
  private val kFunctionals = functionalAxioms()
  private val kSpecs = kodkodSpecs()
  private val kProcs = kodkodProcs()
  private val kWhiles = kodkodWhiles()

  /**
   * Cumulative translation plus solving time in ms over all solve calls and all scopes; it is
   * never reset.
   */
  private var solvingTime: Long = 0

  /**
   * On timeout this returns Timeout with the starting scope, not the scope the worker had reached.
   */
  def checkTheorem(theoFma: Formula, theoExpr: Expr,
                   scope: Int, maxScope: Int, maxTimeMillis: Int): KodkodResult = {
    if (config.kodkod.debug)
      Util.printFma(theoFma, "Checking theorem")
    val timeLimit = maxTimeMillis
    val callable = new Callable[KodkodResult] {
      override def call() = checkTheorem(theoFma, theoExpr, scope, maxScope)
    }
    val executor = Executors.newSingleThreadExecutor()
    val resFut = executor.submit(callable)
    try {
      resFut.get(timeLimit, TimeUnit.MILLISECONDS)
    } catch {
      case e: TimeoutException =>
        Timeout(scope)
    } finally {
      // Cancelling with interrupt sets the worker's interrupt flag, which the isInterrupted checks
      // in the search and in specModel turn into a Timeout.
      if (!(resFut.isDone || resFut.isCancelled))
        resFut.cancel(true)
      executor.shutdownNow()
    }
  }
  
  /**
   * Tries one scope, then recurses with scope + 1 while the formula stays unsatisfiable. For
   * example, scope 3 and maxScope 5 that are all unsatisfiable end at 5 with ScopeLimit.
   */
  def checkTheorem(theoFma: Formula, theoExpr: Expr,
                   scope: Int, maxScope: Int): KodkodResult = {
    if (scope > maxScope) return KodkodError("Scope is higher than max scope.")
    try {
      val gens = kSpecs.flatMap(_.gens)
      val options = new Options
      options.setSolver(kodkod.solvers.SAT4JRef.INSTANCE)
      // A new solver is needed for each scope, because specModel sets up a universe whose size
      // depends on the scope.
      val solver = IncrementalSolver.solver(options)
      val univ = specModel(kSpecs, solver, scope)
      // The theorem formula is added on top of the axioms already in this solver, using bounds
      // over the same universe.
      val sol = solver.solve(theoFma, new Bounds(univ))
      solvingTime = solvingTime + sol.stats.solvingTime + sol.stats.translationTime
      if(config.kodkod.debug) println("\nChecking theorem with scope " + scope)
      if (sol.sat) {
        if (config.kodkod.debug) {
          Util.printInstance(sol)
          println("\nComplete Kodkod translation and solving time: " + solvingTime + " ms")
        }
        Counterexample(sol, sMapping, gens, theoExpr)
      } else {
        if (scope >= maxScope) {
          ScopeLimit
        } else {
          if (Thread.currentThread.isInterrupted)
            Timeout(scope)
          else
            checkTheorem(theoFma, theoExpr, scope + 1, maxScope)
        }
      }
    } catch {
      // At maxScope an inconsistent axiom set yields InconsistentModel; below it, the next scope
      // is tried.
      case e: java.lang.IllegalStateException => // Inconsistent incremental solver
        if (scope < maxScope) checkTheorem(theoFma, theoExpr, scope + 1, maxScope)
        else InconsistentModel
      case e: TimeoutException => Timeout(scope)
      // Reports scope - 1 as the scope given with the capacity error.
      case e: CapacityExceededException => CapacityExceeded(scope - 1, e.dims.toString)
      case e => e.printStackTrace(); KodkodError(e.getMessage)
    }
  }

  // Adds all axioms of the specifications to the incremental solver and returns the resulting universe.
  private def specModel(kSpecs: List[KodkodSpec],
                        solver: IncrementalSolver,
                        scope: Int) : Universe = {
    // Only the first solve receives the relation bounds. Every later call passes empty Bounds over
    // that same universe, adding its formula to the incremental solver in order: functional, spec,
    // procedure, then while formulas.
    val bMapping = new BoundsMapping(sMapping, scope)
    val initBounds = bMapping.bounds
    solver.solve(Formula.TRUE, initBounds)
    val functionalSols = kFunctionals.map(fma => {
      // Checking before each solve lets a cancelled timed search stop between solver calls.
      if (Thread.currentThread().isInterrupted) throw new TimeoutException()
      solver.solve(fma, new Bounds(bMapping.universe))
    })
    val specSols = kSpecs.flatMap(kSpec =>
      kSpec.specFmas.map(fma => {
        if (Thread.currentThread().isInterrupted) throw new TimeoutException()
        solver.solve(fma, new Bounds(bMapping.universe))
      }))
    val procSols = kProcs.map(fma => {
      if (Thread.currentThread().isInterrupted) throw new TimeoutException()
      solver.solve(fma, new Bounds(bMapping.universe))
    })
    val whileSols = kWhiles.map(fma => {
      if (Thread.currentThread().isInterrupted) throw new TimeoutException()
      solver.solve(fma, new Bounds(bMapping.universe))
    })

    (functionalSols ++ specSols ::: procSols ::: whileSols).foreach(sol =>
      solvingTime = solvingTime + sol.stats.solvingTime + sol.stats.translationTime)
    bMapping.universe
  }

  /**
   * Builds one KodkodSpec per instantiated lemma base under devinfo.rspb, then appends the current
   * top specification's KodkodSpec last.
   */
  private def kodkodSpecs(): List[KodkodSpec] = {
    val lowerKSpecs = devinfo.rspb.flatMap(slb =>
      slb.speclemmabasebases.map(inst => {
        val instLB = inst.instlbbase
        val instSpecData =
          (instLB.thelemmas.filter(LemmabaseTranslation.useLemmaForAxs),
           inst.instlbdatasortdefsbag.getOrElse(Nil),
           instLB.get_all_gens_from_base)
        KodkodSpec(sMapping, instSpecData._2, instSpecData._3, instSpecData._1, freeClosureSorts)}))

    val topLB = devinfo.rbas
    val topSpecData =
      (topLB.thelemmas.filter(LemmabaseTranslation.useLemmaForAxs),
        if (topSpec.basicdataspecp || topSpec.gendataspecp) topSpec.datasortdeflist else Nil,
        topLB.get_all_gens_from_base)
    // Kodkod spec of currently developed specification.
    val topKSpec = KodkodSpec(sMapping, topSpecData._2, topSpecData._3, topSpecData._1, freeClosureSorts)

    lowerKSpecs :+ topKSpec
  }

  /**
   * Procedure, while and functional formulas come from a LemmabaseTranslation built with three
   * empty lists, so they depend only on sMapping.
   */
  private def kodkodProcs() = {
    LemmabaseTranslation(sMapping, Nil, Nil, Nil).procFmas
  }

  private def kodkodWhiles() = {
    LemmabaseTranslation(sMapping, Nil, Nil, Nil).whileFmas
  }

  private def functionalAxioms() = {
    LemmabaseTranslation(sMapping, Nil, Nil, Nil).functionalFmas
  }
}

object CounterexampleSearch {
  /**
   * Entry point: the theorem is checked within one overall time limit, 10000 ms by default,
   * covering all scopes from minScope to maxScope.
   */
  def checkTheorem(devinfo: Devinfo,
                   specName: String,
                   theoExpr : Expr,
                   minScope: Int, maxScope: Int,
                   maxTimeMillis: Int = 10000,
                   freeClosureSorts : List[Sort] = Nil): KodkodResult = {
    val devgraph = devinfo.rdvg
    val topSpec = devgraph.get_spec_dvg(specName)
    val sMapping = new SymbolMapping(topSpec)
    val theoremFma = Translation(sMapping).theorem(theoExpr)
    CounterexampleSearch(devinfo, topSpec, sMapping, freeClosureSorts).
      checkTheorem(theoremFma, theoExpr, minScope, maxScope, maxTimeMillis)
  }
}
