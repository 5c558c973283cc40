package kiv.heuristic

import kiv.expr._
import kiv.kivstate.Options
import kiv.proof._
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
}
