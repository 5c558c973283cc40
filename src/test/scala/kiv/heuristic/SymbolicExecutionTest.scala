package kiv.heuristic

import kiv.communication._
import kiv.communication.BackendDriver.{answer, cmd, inProject, run}
import kiv.communication.SystemState.Busy
import kiv.project.Specname
import org.junit.Assert._
import org.junit.Test

/**
 * Heuristics selected in a proof, rules by name and the Kodkod check on the test project with
 * more units (src/test/resources/heuristics): progs, an enrichment of elem with program
 * variables, qall, one with the axiom q(a) and a procedure, and the data specifications elist and nat; through
 * the backend as kiv.Main starts it.
 */
class SymbolicExecutionTest {
  private def failed(why : String) = List(SystemStateEvent(Busy), WriteStatusEvent(if (why == "") "The command failed." else "The command failed: " + why))
  private def rules(evs : List[Event]) : List[String] =
    evs.collect { case WriteStatusEvent(msg) if msg.contains(": ") => msg.substring(msg.lastIndexOf(": ") + 2) }

  /** Runs the body with the unit open in a copy of the test project; returns what the backend printed. */
  private def onProgs(body : => Unit) : String = onUnit("progs")(body)
  private def onUnit(unit : String, more : String*)(body : => Unit) : String = inProject("/project" +: "/heuristics" +: more : _*) { _ =>
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out) {
      val backend = kiv.Main.startBackend()
      answer()
      run(AddUnitsCommand())
      assertTrue(run(WorkOnUnitCommand(Some(Specname(unit)))).contains(SwitchUnitEvent(Specname(unit))))
      run(cmd(_.LoadNewTheorems()))
      body
      kiv.communication.BackendDriver.exit(backend)
    }
    out.toString
  }

  /** ⊢ [let x = e0 in choose y with p(y) in if p(f(y)) then b := f(y) else b := x] p(b), with the axiom p(f(a)) of elem. */
  @Test(timeout = 120000)
  def symbolicExecutionProvesAProgramTheorem() : Unit = onProgs {
    run(cmd(_.BeginProof("choosebranch")))
    // a rule the table doesn't hold is refused, the goal stays
    assertEquals(failed(""), run(cmd(_.ApplyRule("no such rule"))))
    assertEquals(List(SystemStateEvent(Busy)), run(cmd(_.SwitchGoal(1))))
    val steps = rules(run(cmd(_.SelectHeuristics(Some((Some(true),
                  List("symbolic execution", "simplifier", "prop simplification", "conditional right split", "axiom")))))))
    // the simplifier decides the if with the axiom pf
    assertEquals(List("vardecls right", "implication right", "choose right", "implication right", "vardecls right",
                      "implication right", "if positive right", "assign right", "simplifier"), steps)
    // no goal is left
    assertEquals(failed("There is no goal 1."), run(cmd(_.SwitchGoal(1))))
  }

  /**
   * Proof -> Make Lemma on a goal with a program (as "make lemma + continue" makes one): the lemma applies to the goal
   * as it is, with nothing to match or ask for, and closes it.
   */
  @Test(timeout = 120000)
  def makeLemmaOfAProgramGoal() : Unit = onProgs {
    run(cmd(_.BeginProof("choosebranch")))
    run(cmd(_.ApplyRule("vardecls right")))
    TheCommandQueue.send(MakeLemmaCommand(0, Some((kiv.proof.Treepath(List(1)), "choose-1"))))
    val evs = Iterator.continually(TheEventQueue.take()).takeWhile(e => e != SystemStateEvent(SystemState.Idle) && !e.isInstanceOf[ReadInputEvent]).toList
    assertEquals(List("apply lemma", "true right", "false left"), rules(evs))
  }

  /** The SMT heuristic, selected before the proof, closes ⊢ p(f(f(a))) with the axioms of the unit as the proof begins. */
  @Test(timeout = 120000)
  def smtHeuristicClosesAGoal() : Unit = onProgs {
    run(cmd(_.SelectHeuristics(Some((Some(true), List("smt (500ms)"))))))
    assertEquals(List("SMT"), rules(run(cmd(_.BeginProof("pff")))))
    assertEquals(failed("There is no goal 1."), run(cmd(_.SwitchGoal(1))))
  }

  /** ... and ⊢ l = enil ∨ ∃ a, l0. l = econs(a, l0) with the free data type elist. */
  @Test(timeout = 120000)
  def smtRuleWithADataType() : Unit = onUnit("elist") {
    run(cmd(_.BeginProof("consnil")))
    assertEquals(List("SMT"), rules(run(cmd(_.ApplyRule("SMT")))))
    assertEquals(failed("There is no goal 1."), run(cmd(_.SwitchGoal(1))))
  }

  /** p(x), ¬ p(x) ⊢ x = y: the simplifier sees both formulas of the antecedent (no main formula there) and closes the goal. */
  @Test(timeout = 120000)
  def simplifierClosesAContradictoryAntecedent() : Unit = onProgs {
    run(cmd(_.BeginProof("pnotp")))
    assertEquals(List("simplifier"), rules(run(cmd(_.ApplyRule("simplifier")))))
  }

  /** a = b, p(a) ⊢ p(b): the simplifier rewrites with the equation of the antecedent and closes the goal. */
  @Test(timeout = 120000)
  def simplifierUsesAnAntecedentEquation() : Unit = onProgs {
    run(cmd(_.BeginProof("peq")))
    assertEquals(List("simplifier"), rules(run(cmd(_.ApplyRule("simplifier")))))
    assertEquals(failed("There is no goal 1."), run(cmd(_.SwitchGoal(1))))
  }

  /** ⊢ p(a) is false: Kodkod finds an a; ⊢ p(f(f(a))) holds, no counterexample within the scope. */
  @Test(timeout = 120000)
  def kodkodChecksTheorems() : Unit = {
    onProgs {
      // the result reaches the status line (Theorems -> Check with Kodkod)
      val pa = run(CheckTheoremWithKodkodCommand("pa")).collectFirst { case WriteStatusEvent(m) => m }.get
      assertTrue(pa, pa.startsWith("The command failed: Counterexample found:"))
      assertEquals(failed("No counterexample found for scope <= 5. Timeout: 10000ms."), run(CheckTheoremWithKodkodCommand("pff")))
    }
  }

  /**
   * The axiom q(a) (q of a variable only) holds for every element: ⊢ q(f(a)) has no counterexample; the unit's
   * procedure chk has a value parameter only.
   */
  @Test(timeout = 120000)
  def kodkodWithAnAxiomOfVariablesOnly() : Unit = onUnit("qall") {
    assertEquals(failed("No counterexample found for scope <= 5. Timeout: 10000ms."), run(CheckTheoremWithKodkodCommand("qfa")))
  }

  /** On the data specification nat (sort nat by zero and succ, with the partial selector pred): ⊢ n = zero is false. */
  @Test(timeout = 120000)
  def kodkodChecksATheoremOverADataType() : Unit = onUnit("nat") {
    assertEquals(failed("Counterexample found:\n\n  n = succ(zero)\n"), run(CheckTheoremWithKodkodCommand("zero-only")))
  }

  /** cns(m, x) = cns(n, y) ⊢ x = y holds on natlist (src/test/resources/natadd): no term may lie outside the scope. */
  @Test(timeout = 120000)
  def kodkodNeedsTheTermsInTheScope() : Unit = onUnit("natlist", "/natadd") {
    assertEquals(failed("No counterexample found for scope <= 5. Timeout: 10000ms."), run(CheckTheoremWithKodkodCommand("cns-inj")))
  }

  /** A data type of constants only: ⊢ c = green ∨ c = blue is false on colors. */
  @Test(timeout = 120000)
  def kodkodOnADataTypeOfConstants() : Unit = onUnit("colors", "/natadd") {
    assertEquals(failed("Counterexample found:\n\n  c = red\n"), run(CheckTheoremWithKodkodCommand("not-red")))
  }

  /** On the data specification elist: the constructor cut on l gives the goals of enil and econs. */
  @Test(timeout = 120000)
  def constructorCutByName() : Unit = onUnit("elist") {
    run(cmd(_.BeginProof("consnil")))
    val l = kiv.signature.globalsig.current_sig_entries(Symbol("l")).collectFirst { case x : kiv.expr.Xov => x }.get
    val arg = kiv.command.Applyrulecmdparam(false, "constructor cut", kiv.rule.Vararg(l), "", kiv.rule.Notestres)
    assertEquals(List("constructor cut"), rules(run(cmd(_.ApplyRuleArg(arg)))))
    assertTrue(run(cmd(_.SwitchGoal(2))).exists(_.isInstanceOf[WriteGoalEvent]))
    assertEquals(failed("There is no goal 3."), run(cmd(_.SwitchGoal(3))))
  }

  /** With the simplifier selected, it works on the goals that a rule applied by hand gives. */
  @Test(timeout = 120000)
  def heuristicsRunAfterARule() : Unit = onUnit("elist") {
    run(cmd(_.SelectHeuristics(Some((Some(true), List("simplifier"))))))
    assertEquals(Nil, rules(run(cmd(_.BeginProof("consnil")))))
    val l = kiv.signature.globalsig.current_sig_entries(Symbol("l")).collectFirst { case x : kiv.expr.Xov => x }.get
    val arg = kiv.command.Applyrulecmdparam(false, "constructor cut", kiv.rule.Vararg(l), "", kiv.rule.Notestres)
    // the simplifier closes one of the two goals and drops econs(a0, l1) = enil (false by elist's not enil = econs(...)) from the other
    assertEquals(List("constructor cut", "simplifier", "simplifier"), rules(run(cmd(_.ApplyRuleArg(arg)))))
    assertEquals(List(SystemStateEvent(Busy)), run(cmd(_.SwitchGoal(1))))
    assertEquals(failed("There is no goal 2."), run(cmd(_.SwitchGoal(2))))
  }

  /** Structural induction on l with the generation principle of the data specification elist: the goals of enil and econs. */
  @Test(timeout = 120000)
  def structuralInductionByName() : Unit = onUnit("elist") {
    run(cmd(_.BeginProof("consnil")))
    val l = kiv.signature.globalsig.current_sig_entries(Symbol("l")).collectFirst { case x : kiv.expr.Xov => x }.get
    val arg = kiv.command.Applyrulecmdparam(false, "structural induction", kiv.rule.Termarg(l), "", kiv.rule.Notestres)
    assertEquals(List("structural induction"), rules(run(cmd(_.ApplyRuleArg(arg)))))
    assertTrue(run(cmd(_.SwitchGoal(2))).exists(_.isInstanceOf[WriteGoalEvent]))
    assertEquals(failed("There is no goal 3."), run(cmd(_.SwitchGoal(3))))
  }
}
