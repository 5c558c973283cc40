package kiv.smt

import kiv.expr.{FormulaPattern, Numint, Numstring, Xov}
import kiv.expr.FormulaPattern.Int.{Greater, Plus}
import kiv.proof._
import kiv.rule.{Intsarg, Oktestres, kivrules}
import kiv.signature.globalsig
import org.junit.Assert._
import org.junit.Test

/** The rule "SMT" as the table gives it, with the solver programs z3 and cvc4 of the settings. */
class SmtRuleTest {
  private val x = Xov(Symbol("x"), globalsig.int_type, false)
  private val one = Numint(1, globalsig.int_type)
  private val info = Goalinfo(Maingoaltype, Nogoaltypeinfo, 1, Treepath(Nil), 0, 1, 0, Nil, Nil, Nil, false, false, Nil)

  private def withSolver[A](name : String)(body : => A) : A = {
    System.setProperty("kiv.smt.solver", name)
    try body finally System.clearProperty("kiv.smt.solver")
  }

  /** The goal closes on unsat; a false goal stays open, its counterexample shown. */
  private def closesTrueLeavesFalse(solver : String, shown : String) : Unit = withSolver(solver) {
    val rule = kivrules.get_rule("SMT", kivrules.all_rules)
    val good = Seq(Nil, List(Greater(Plus(x, one), x)))
    assertEquals(Oktestres, rule.checkArguments(good, info, null, Intsarg(List(5000))))
    assertEquals(Nil, rule.noninteractiveApply(good, info, Oktestres, null, Intsarg(List(5000))).redtree.prems)
    val out = new java.io.ByteArrayOutputStream
    val res = Console.withOut(out)(scala.util.Try(rule.noninteractiveApply(Seq(Nil, List(Greater(x, one))), info, Oktestres, null, Intsarg(List(5000)))))
    assertSame(kiv.basic.Failure, res.failed.get)
    assertTrue(out.toString, out.toString.contains("counterexample found:\n" + shown))
  }

  @Test def z3ClosesAndShowsModel() : Unit = closesTrueLeavesFalse("z3", "((|x| 0))")
  @Test def cvc4ClosesAndShowsModel() : Unit = closesTrueLeavesFalse("cvc4", "((x ")
  @Test def z3JavaReadsTheModel() : Unit = closesTrueLeavesFalse("z3java", "x = ")

  /** ⊢ "a" ≠ "b": each string literal is declared, distinct from the others of its sort; both solvers close the goal. */
  @Test def stringLiteralsDistinct() : Unit = for (solver <- List("z3", "cvc4")) withSolver(solver) {
    val lit = (s : String) => Numstring(s, globalsig.string_sort)
    val out = RuleSMT.prove(Seq(Nil, List(FormulaPattern.Neg(FormulaPattern.Eq(lit("a"), lit("b"))))), null, 5000)
    assertEquals(out.processResult.stdout.toString, Solver.ReturnStatus.Proved, out.status)
  }

  /** ⊢ x .mode + 1 > x .mode: an operation named as the Java library's .mode (reserved in SMT-LIB as written); both solvers close the goal. */
  @Test def javaNamesForTheSolvers() : Unit = for (solver <- List("z3", "cvc4")) withSolver(solver) {
    val mode = kiv.expr.Ap(kiv.expr.Op(Symbol(".mode"), kiv.expr.Funtype(List(globalsig.int_type), globalsig.int_type), 0, Nil), List(x))
    val out = RuleSMT.prove(Seq(Nil, List(Greater(Plus(mode, one), mode))), null, 5000)
    assertEquals(out.processResult.stdout.toString, Solver.ReturnStatus.Proved, out.status)
  }

  /** A goal with a program is not for the solver. */
  @Test def programGoalRefused() : Unit = {
    val goal = Seq(Nil, List(kiv.expr.Box(kiv.prog.Skip, Greater(x, one))))
    assertEquals(kiv.rule.Notestres, kivrules.get_rule("SMT", kivrules.all_rules).check(goal, info, null))
  }
}
