package kiv.rule

import kiv.expr.{Ap, Box, Dia, Ex, Expr, Funtype, Numint, Op, Vl1, Xov}
import kiv.expr.FormulaPattern.{Eq, Imp, Nat, Neg}
import kiv.expr.exprfuns.{mkcon, mkdis, mkimp, mkneg}
import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.prog.{Asg, Choose, Comp, Fullchoose, Loop, Parasg1, Skip, Vardecl, Vblock, Vdl1, While}
import kiv.signature.globalsig
import org.junit.Assert._
import org.junit.Test

class KivrulesTest {
  private val p = Xov(Symbol("p"), globalsig.bool_type, false)
  private val q = Xov(Symbol("q"), globalsig.bool_type, false)
  private val info = Goalinfo(Maingoaltype, Nogoaltypeinfo, 1, Treepath(Nil), 1, 1, 0, Nil, Nil, Nil, false, false, Nil)
  /** The skip rules do not read the state. */
  private val devinfo : Devinfo = null

  @Test def skipRightFoundByNameRefinesTheGoal() : Unit = {
    val goal = Seq(List(q), List(Box(Skip, p)))
    val rule = kivrules.get_rule("skip right", kivrules.all_rules).asInstanceOf[Rule]
    assertEquals(Oktestres, rule.check(goal, info, devinfo))
    val res = rule.interactiveApply(goal, info, Oktestres, devinfo)
    val tree = goal.combine(1, res.redtree)
    assertEquals(List(Seq(List(q), List(p))), tree.prems)
    val infos = rule.update(res.redtree, info, res.rulerestarg)
    assertEquals(1, infos.length)
    assertEquals(1, infos.head.sucmainfmano)
  }

  @Test def ruleThatDoesNotApply() : Unit = {
    val goal = Seq(List(q), List(Box(Skip, p)))
    val rule = kivrules.get_rule("skip left", kivrules.all_rules)
    assertEquals(Notestres, rule.check(goal, info, devinfo))
    assertEquals(Notestres, rule.checkArguments(goal, info, devinfo, Fmaposarg(Fmapos(Rightloc, 1))))
    assertTrue(scala.util.Try(kivrules.get_rule("no such rule", kivrules.all_rules)).isFailure)
  }

  /** As the for-loop induction applies them: cut formula, then weakening on the cut's first premise. */
  @Test def cutFormulaThenWeakeningByName() : Unit = {
    val goal = Seq(List(q), List(Box(Skip, p)))
    val cut = kivrules.get_rule("cut formula", kivrules.all_rules)
    assertEquals(Oktestres, cut.checkArguments(goal, info, devinfo, Fmaarg(p)))
    val res1 = cut.noninteractiveApply(goal, info, Oktestres, devinfo, Fmaarg(p))
    assertEquals(List(Seq(List(p, q), List(Box(Skip, p))), Seq(List(q), List(p, Box(Skip, p)))), res1.redtree.prems)
    assertEquals(2, cut.update(res1.redtree, info, res1.rulerestarg).length)
    val weak = kivrules.get_rule("weakening", kivrules.all_rules)
    val arg = Fmaposlistarg(List(Fmapos(Leftloc, 2)))
    assertEquals(Notestres, weak.checkArguments(goal, info, devinfo, Fmaposlistarg(List(Fmapos(Leftloc, 2)))))
    val res2 = weak.noninteractiveApply(res1.redtree.prems.head, info, Oktestres, devinfo, arg)
    assertEquals(List(Seq(List(p), List(Box(Skip, p)))), res2.redtree.prems)
  }

  /** The split rules of the split heuristic take a conjunction or disjunction apart as its connective's rule does. */
  @Test def splitByConnective() : Unit = {
    val split_left = kivrules.get_rule("split left", kivrules.all_rules)
    val res1 = split_left.noninteractiveApply(Seq(List(q, mkdis(p, q)), Nil), info, Oktestres, devinfo, Fmaposarg(Fmapos(Leftloc, 2)))
    assertEquals(List(Seq(List(p, q), Nil), Seq(List(q, q), Nil)), res1.redtree.prems)
    val split_right = kivrules.get_rule("split right", kivrules.all_rules)
    assertEquals(Notestres, split_right.checkArguments(Seq(Nil, List(mkimp(p, q))), info, devinfo, Fmaposarg(Fmapos(Rightloc, 1))))
    val res2 = split_right.noninteractiveApply(Seq(Nil, List(mkcon(p, q))), info, Oktestres, devinfo, Fmaposarg(Fmapos(Rightloc, 1)))
    assertEquals(List(Seq(Nil, List(p)), Seq(Nil, List(q))), res2.redtree.prems)
  }

  private val nat = globalsig.nat_type
  private val (x, y) = (Xov(Symbol("x"), nat, false), Xov(Symbol("y"), nat, false))
  private val pp = Op(Symbol("pp"), Funtype(List(nat), globalsig.bool_type), 0, Nil)
  private def apply(name : String, goal : Seq, arg : Rulearg) : List[Seq] = {
    val rule = kivrules.get_rule(name, kivrules.all_rules)
    assertEquals(Oktestres, rule.checkArguments(goal, info, devinfo, arg))
    rule.noninteractiveApply(goal, info, Oktestres, devinfo, arg).redtree.prems
  }
  private def right1 = Fmaposarg(Fmapos(Rightloc, 1))

  /** The program rules that symbolic execution asks for by name: choose, vardecls, invariant right. */
  @Test def programRulesByName() : Unit = {
    // ⊢ [choose x with pp(x) in y := x] pp(y): the chosen value is a new variable x0, the local x its copy
    val choose = Box(Choose(Vl1(List(x)), Ap(pp, List(x)), Parasg1(List(Asg(y, x)))), Ap(pp, List(y)))
    val List(Seq(Nil, List(chosen))) = apply("choose right", Seq(Nil, List(choose)), right1)
    val x0 = chosen.fma1.termlist.head.asInstanceOf[Xov]
    assertNotEquals(x, x0)
    assertEquals(mkimp(Ap(pp, List(x0)), Box(Vblock(Vdl1(List(Vardecl(x, x0))), Parasg1(List(Asg(y, x)))), Ap(pp, List(y)))), chosen)
    // in a diamond on the left, with an ifnone branch: one premise per case
    val full = Dia(Fullchoose(Vl1(List(x)), Ap(pp, List(x)), Skip, Parasg1(List(Asg(y, x)))), Ap(pp, List(y)))
    val cases = apply("choose left", Seq(List(full), Nil), Fmaposarg(Fmapos(Leftloc, 1)))
    assertEquals(2, cases.length)
    assertEquals(mkneg(kiv.expr.Ex(Vl1(List(x)), Ap(pp, List(x)))), cases(1).ant.head.fma1)
    // ⊢ [let x = y in skip] pp(x): the equation of the new local variable
    val List(Seq(Nil, List(decl))) = apply("vardecls right", Seq(Nil, List(Box(Vblock(Vdl1(List(Vardecl(x, y))), Skip), Ap(pp, List(x))))), right1)
    assertTrue(decl.impp && decl.fma1.eqp && decl.fma1.term2 == y)
    // ⊢ [while pp(x) do skip] ¬ pp(x) with invariant q: start, step, exit
    val loop = Box(While(Ap(pp, List(x)), Skip), mkneg(Ap(pp, List(x))))
    assertEquals(List(Seq(Nil, List(q)), Seq(List(Ap(pp, List(x)), q), List(Box(Skip, q))), Seq(List(mkneg(Ap(pp, List(x))), q), List(mkneg(Ap(pp, List(x)))))),
                 apply("invariant right", Seq(Nil, List(loop)), Fmafmaposarg(q, Fmapos(Rightloc, 1))))
    // a box takes no bound, a formula without a loop no invariant
    val rule = kivrules.get_rule("invariant right", kivrules.all_rules)
    assertEquals(Notestres, rule.checkArguments(Seq(Nil, List(loop)), info, devinfo, Invariantarg(x, q, Fmapos(Rightloc, 1))))
    assertEquals(Notestres, rule.checkArguments(Seq(Nil, List(choose)), info, devinfo, Fmafmaposarg(q, Fmapos(Rightloc, 1))))
  }

  /** Loop unwinding gives one premise, the loop unwound once; without a position the rule picks the formula and does the same. */
  @Test def loopUnwindRules() : Unit = {
    val one = Numint(1, nat)
    val left = Seq(List(Dia(Loop(Skip, one), Ap(pp, List(y)))), Nil)
    val unwound = List(Seq(List(Imp(Neg(Eq(one, Numint(0, nat))), Dia(Comp(Skip, Loop(Skip, Nat.MinusOne(one))), Ap(pp, List(y))))), Nil))
    assertEquals(unwound, apply("loop unwind left", left, Fmaposarg(Fmapos(Leftloc, 1))))
    // the count bound by an existential: one iteration done, the count one more
    val right = Seq(Nil, List(Ex(Vl1(List(x)), Dia(Loop(Skip, x), Ap(pp, List(x))))))
    val next = List(Seq(Nil, List(Dia(Skip, Ex(Vl1(List(x)), Dia(Loop(Skip, x), Ap(pp, List(Nat.PlusOne(x)))))))))
    assertEquals(next, apply("loop unwind right", right, right1))
    for ((name, goal, prems) <- List(("loop unwind left", left, unwound), ("loop unwind right", right, next)))
      assertEquals(prems, kivrules.get_rule(name, kivrules.all_rules).asInstanceOf[Rule].interactiveApply(goal, info, Oktestres, devinfo).redtree.prems)
  }

  /** Contract call right on ⊢ [x := y] pp(x), [x := y] q: pp of the new value x0 is an alternative goal only, not an assumption. */
  @Test def contractCallRight() : Unit = {
    val a = Parasg1(List(Asg(x, y)))
    val tree = contractexecute.contract_call_r(Seq(Nil, List(Box(a, Ap(pp, List(x))), Box(a, q))), List(Fmapos(Rightloc, 1), Fmapos(Rightloc, 2)), devinfo)
    val List(prem) = tree.prems
    val x0 = prem.suc(1).termlist.head
    assertNotEquals(x, x0)
    assertEquals(Seq(List(Dia(a, Eq(x, x0))), List(q, Ap(pp, List(x0)))), prem)
  }

  /** The Hoare assign right with a congruence (cong on nat): x +1 becomes a fact, and the old x is x0 in the formula and in the rest of the succedent. */
  @Test def hoareAssignRightWithCongruence() : Unit = {
    val cong = Op(Symbol("cong"), Funtype(List(nat, nat), globalsig.bool_type), 0, Nil)
    // ⊢ [p := pp(x), x := x +1] p, pp(x)
    val goal = Seq(Nil, List(Box(Parasg1(List(Asg(p, Ap(pp, List(x))), Asg(x, Nat.PlusOne(x)))), p), Ap(pp, List(x))))
    val (tree, _) = assignrule.assign_r_arg(goal, Fmapos(Rightloc, 1), true, Some(cong), Some(nat))
    val List(prem) = tree.prems
    val x0 = prem.ant.head.termlist(1).termlist.head
    assertNotEquals(x, x0)
    assertEquals(Seq(List(Ap(cong, List(x, Nat.PlusOne(x0)))), List(Ap(pp, List(x0)), Ap(pp, List(x0)))), prem)
  }
}
