package kiv.heuristic

import kiv.basic.Failure
import kiv.expr.Expr
import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Seq}
import kiv.rule.{Emptyarg, Notestres, Rulearg}
import kiv.util.basicfuns.fail

/** Helpers of the heuristics written on heuristicswitch: try candidates in turn, apply a rule quietly. */
object heufct {
  /** The result of f on the first candidate for which it does not fail; fails if there is none. */
  def first_applicable[A](cands : List[A])(f : A => Devinfo) : Devinfo = cands match {
    case Nil => fail()
    case c :: rest => try f(c) catch { case Failure => first_applicable(rest)(f) }
  }

  /** Applies the rule (with the argument, or without when it is Emptyarg) if its own test allows; fails quietly otherwise. */
  def apply_rule_silent(rulename : String, arg : Rulearg, heuname : String,
                        seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Devinfo =
    heuristicswitch.heu_switch_test_silentp(Nil, false, arg != Emptyarg, rulename, arg, Notestres, heuname, _ => (), true,
                                            seq, goalinfo, devinfo)

  /** The term and, for an application, the subterms of its arguments, outermost first. */
  def subterms(e : Expr) : List[Expr] = e :: (if (e.app) e.apexprs.flatMap(subterms) else Nil)
}
