package kiv.rule

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.instantiation.Substlist
import kiv.proof.{Goalinfo, Pllemmagoaltypeinfo}
import kiv.util.KivType

/** What the update of the goal infos needs to know of a rule application. */
abstract class Rulerestarg extends KivType {
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def fmaposrestargp = false
  def thefmaposrestarg : Fmapos = throw undef("thefmaposrestarg")
  def thefmaposlistrestarg : List[Fmapos] = throw undef("thefmaposlistrestarg")
  def newrainfos : List[Goalinfo] = throw undef("newrainfos")
}
case object Emptyrestarg extends Rulerestarg
case class Fmaposrestarg(override val thefmaposrestarg : Fmapos) extends Rulerestarg {
  override def fmaposrestargp = true
}
case class Fmaposlistrestarg(override val thefmaposlistrestarg : List[Fmapos]) extends Rulerestarg
/** The position of an assignment and the variables renamed (old, new). */
case class Asgrenrestarg(override val thefmaposrestarg : Fmapos, asgren : (List[Expr], List[Expr])) extends Rulerestarg {
  override def fmaposrestargp = true
}
/** The position of the quantified formula and its instance. */
case class Quantrestarg(override val thefmaposrestarg : Fmapos, quantinput : Quantinput) extends Rulerestarg {
  override def fmaposrestargp = true
}
case class Termlistrestarg(termlistrestarg : List[Expr]) extends Rulerestarg
/** The goal infos of the premises, computed by the rule itself. */
case class Newinfosrestarg(override val newrainfos : List[Goalinfo]) extends Rulerestarg
/** The lemma applied and the terms of its instance. */
case class Lemrestarg(lemrestname : String, lemrestterms : List[Expr]) extends Rulerestarg
/** The path of the node of the induction hypothesis, the hypothesis and its instance. */
case class Vdindrestarg(vdindpath : List[Int], vdindhyp : Expr, vdindsubst : Substlist) extends Rulerestarg
/** The infos of the goals of the lemmas used. */
case class Ginfosrestarg(ginfosrestarg : List[Goalinfo]) extends Rulerestarg
/** The goal of the lemma of a specification applied. */
case class Speclemrestarg(speclemrestinfo : Pllemmagoaltypeinfo) extends Rulerestarg
case class Ginfosspeclemrestarg(ginfosrestarg : List[Goalinfo], speclemrestinfo : Pllemmagoaltypeinfo) extends Rulerestarg
