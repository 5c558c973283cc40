package kiv.rule

import kiv.kivstate.Devinfo
import kiv.proof.{Goalinfo, Goaltype, Seq, Tree}
import kiv.util.KivType

/** A rule of the calculus, known by its name, for goals of the given types. */
abstract class Anyrule(val name : String, val goaltypes : Set[Goaltype]) extends KivType {
  def check(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) : Testresult
  def checkArguments(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, args : Rulearg) : Testresult
  def update(tree : Tree, goalinfo : Goalinfo, restargs : Rulerestarg) : List[Goalinfo]
  /** Applied by the system, with the argument given; only a rule that gives a tree can be. */
  def noninteractiveApply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, args : Rulearg) : Ruleresult =
    throw kiv.basic.Typeerror(List(name + " gives no tree"))
}

/** A rule that gives a tree refining the goal. */
abstract class Rule(name : String, goaltypes : Set[Goaltype]) extends Anyrule(name, goaltypes) {
  def apply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, args : Rulearg) : Ruleresult
  def interactiveApply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Ruleresult
  /** Applied by the system, with the argument given. */
  override def noninteractiveApply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, args : Rulearg) : Ruleresult =
    apply(seq, goalinfo, testres, devinfo, args)
}

/** A rule made of its five functions: test, rule, test with argument, rule with argument, update. */
class RuleWrapper(name : String, goaltypes : Set[Goaltype],
                  test : (Seq, Goalinfo, Devinfo) => Testresult,
                  rule : (Seq, Goalinfo, Testresult, Devinfo) => Ruleresult,
                  test_arg : (Seq, Goalinfo, Devinfo, Rulearg) => Testresult,
                  rule_arg : (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Ruleresult,
                  updatefun : (Tree, Goalinfo, Rulerestarg) => List[Goalinfo]) extends Rule(name, goaltypes) {
  def check(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) = test(seq, goalinfo, devinfo)
  def checkArguments(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, args : Rulearg) = test_arg(seq, goalinfo, devinfo, args)
  def apply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, args : Rulearg) =
    rule_arg(seq, goalinfo, testres, devinfo, args)
  def interactiveApply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) =
    rule(seq, goalinfo, testres, devinfo)
  def update(tree : Tree, goalinfo : Goalinfo, restargs : Rulerestarg) = updatefun(tree, goalinfo, restargs)
}

/** A rule that changes the whole state (the development info) instead of giving a tree. */
class DevinforuleWrapper(name : String, goaltypes : Set[Goaltype],
                         test : (Seq, Goalinfo, Devinfo) => Testresult,
                         rule : (Seq, Goalinfo, Testresult, Devinfo) => Devinfo,
                         test_arg : (Seq, Goalinfo, Devinfo, Rulearg) => Testresult,
                         rule_arg : (Seq, Goalinfo, Testresult, Devinfo, Rulearg) => Devinfo) extends Anyrule(name, goaltypes) {
  def check(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo) = test(seq, goalinfo, devinfo)
  def checkArguments(seq : Seq, goalinfo : Goalinfo, devinfo : Devinfo, args : Rulearg) = test_arg(seq, goalinfo, devinfo, args)
  def apply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo, args : Rulearg) : Devinfo =
    rule_arg(seq, goalinfo, testres, devinfo, args)
  def interactiveApply(seq : Seq, goalinfo : Goalinfo, testres : Testresult, devinfo : Devinfo) : Devinfo =
    rule(seq, goalinfo, testres, devinfo)
  /** The rule itself puts its result into the state, so there are no goal infos to update. */
  def update(tree : Tree, goalinfo : Goalinfo, restargs : Rulerestarg) : List[Goalinfo] = Nil
}
