package kiv.rule

import kiv.expr.{Box, Xov}
import kiv.kivstate.Devinfo
import kiv.proof._
import kiv.prog.Skip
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
}
