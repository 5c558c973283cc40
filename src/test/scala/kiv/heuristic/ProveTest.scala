package kiv.heuristic

import kiv.expr._
import kiv.kivstate.Options
import kiv.proof._
import kiv.prog._
import kiv.rule.{Emptyarg, Fmapos, Fmaposarg, Leftloc, Rightloc}
import kiv.signature.globalsig
import kiv.simplifier._
import org.junit.Assert._
import org.junit.Test

class ProveTest {
  private val nat = globalsig.nat_type
  private val (x, y) = (Xov(Symbol("x"), nat, false), Xov(Symbol("y"), nat, false))
  private def pred(s : String)(t : Expr) : Expr = Ap(Op(Symbol(s), Funtype(List(nat), globalsig.bool_type), 0, Nil), List(t))
  private val (pp, qq) = (pred("pp") _, pred("qq") _)
  private def succ(t : Expr) : Expr = Ap(globalsig.nat_succ, List(t))
  private val info = Goalinfo(Sidegoaltype, Nogoaltypeinfo, 1, Treepath(Nil), 0, 0, 0, Nil, Nil, Nil, false, false, Nil)

  private def simplify(rules : List[Seq], goal : Seq) = {
    val (sl, _) = Simpllist.null_dlsimpllist.generate_simplifierrules_h(false, rules.map(SeqWithFeatures(_, List("simp"))))
    val simpstuff = Datasimpstuff(sl, Simpllist.null_dlsimpllist, (Nil, Nil), Nil)
    goal.simplify_seq_ext(info, simpstuff, Forwardsimpinfo.empty_forwardsimpinfo(simpstuff), Options.default_options)
  }

  @Test def simplifierClosesAndRewritesGoals() : Unit = {
    // propositional: pp(y) ∧ qq(y) ⊢ qq(y) ∨ pp(y) is closed without any rule
    assertEquals(Closed, simplify(Nil, Seq(List(exprfuns.mkcon(pp(y), qq(y))), List(exprfuns.mkdis(qq(y), pp(y)))))._2)
    // with the rule ⊢ pp(x + 1) ↔ pp(x): ⊢ pp(y + 1 + 1) becomes ⊢ pp(y), and pp(y) ⊢ pp(y + 1 + 1) is closed by it
    val rule = Seq(Nil, List(exprfuns.mkequiv(pp(succ(x)), pp(x))))
    val (_, open, used, _, _, _) = simplify(List(rule), Seq(Nil, List(pp(succ(succ(y))))))
    assertEquals(List(pp(y)), open.asInstanceOf[Structseq].sucpreds)
    assertEquals(List(Csimpseq(rule)), used)
    assertEquals(Closed, simplify(List(rule), Seq(List(pp(y)), List(pp(succ(succ(y))))))._2)
    // the simplifier heuristic skips a goal on which the simplifier found nothing before
    val heu = kivheuristics.cosi_heuristics.find(_._1 == "simplifier").get._3
    val done = info.set_goal_heuristic_info("simplifier", Lsimpheuinfo(false, false))
    assertSame(kiv.basic.Failure, scala.util.Try(heu(Seq(Nil, List(pp(y))), done, null)).failed.get)
  }

  /** Insert equation on f(y) = 0, whose side f(y) is not a variable: the heuristic fails as f(y) occurs nowhere else. */
  @Test def insertEquationWithACompoundSide() : Unit = {
    val f = Op(Symbol("f"), Funtype(List(nat), nat), 0, Nil)
    val goal = Seq(List(exprfuns.mkeq(Ap(f, List(y)), globalsig.nat_zero)), List(pp(y)))
    assertSame(kiv.basic.Failure, scala.util.Try(propheuristics.h_insert_equation(goal, info, null)).failed.get)
  }

  @Test def heuristicsChooseTheMatchedFormula() : Unit = {
    // a call or split pattern without an argument applies to the one formula it matched
    assertEquals(("call left", (Fmaposarg(Fmapos(Leftloc, 3)), Nil)), patternheu.heu_3_optimize("call left", Emptyarg, List(3), Nil, Nil))
    assertEquals(("split right", (Fmaposarg(Fmapos(Rightloc, 2)), Nil)), patternheu.heu_3_optimize("split right", Emptyarg, Nil, List(2), Nil))
    // the case distinction keeps a tie on the highest count though a later test counts less
    assertEquals(("a", (2, false)), casedistinction.get_highest_fma(List(("b", 2), ("c", 1)), "a", 2, true))
  }

  /** In x, y := x + 1, y + 1; if pp(y) then p() the call is reached if pp(y + 1) holds before. */
  @Test def unfoldMachineOfAParallelAssignment() : Unit = {
    val call = Call(Proc(Symbol("p"), Mode(Nil, Nil, Nil), false, false), Apl(Nil, Nil, Nil))
    assertEquals(List(Unfoldcallentry(List(pp(succ(y))), Nil, call)),
                 unfold.machine_prog(List(Parasg1(List(Asg(x, succ(x)), Asg(y, succ(y)))), If(pp(y), call, Skip))))
  }
}
