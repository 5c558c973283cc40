package kiv.rule

import kiv.basic.Typeerror
import kiv.proof.Proofextra
import kiv.util.KivType

/**
 * What the test of a rule found: that the rule applies, that it does not, or what the rule needs
 * to know besides (the extras it used).
 */
abstract class Testresult extends KivType {
  def oktestresp = false
  def notestresp = false
  def simplifierresultp = false
  def extrasimplifierresultp = false
  def proofextrasp = false
  def proofextralist : List[Proofextra] = throw Typeerror(List(simpleClassName + ".proofextralist undefined"))
}
case object Oktestres extends Testresult { override def oktestresp = true }
case object Notestres extends Testresult { override def notestresp = true }

/** The extras (terms, formulas, programs ...) a rule application introduced. */
case class Proofextras(override val proofextralist : List[Proofextra]) extends Testresult {
  override def proofextrasp = true
}

/** The simplifier's result: the tree it made and the simplifier rules it used. */
case class Simplifierresult(simptree : kiv.proof.Tree, simprules : List[kiv.simplifier.Csimprule]) extends Testresult {
  override def simplifierresultp = true
}
/** The simplifier rules a rule application hands on (e.g. an order predicate) with its extras. */
case class Extrasimplifierresult(simprules : List[kiv.simplifier.Csimprule], override val proofextralist : List[Proofextra])
  extends Testresult { override def extrasimplifierresultp = true }
