package kiv.proof

import kiv.expr.Expr
import kiv.prog.Prog
import kiv.util.KivType

/** What a rule application introduced into the proof: new terms, formulas or a program. */
abstract class Proofextra extends KivType with ExtrajkProofextra {
  def concretesimprulesp = false
  def theconcretesimprules : List[kiv.simplifier.Csimprule] =
    throw kiv.basic.Typeerror(List(simpleClassName + ".theconcretesimprules undefined"))
}
case class Extraterms(extraterms : List[Expr]) extends Proofextra
case class Extrafmas(extrafmas : List[Expr]) extends Proofextra
case class Extraprog(extraprog : Prog) extends Proofextra
/** The simplifier rules a step used. */
case class Concretesimprules(override val theconcretesimprules : List[kiv.simplifier.Csimprule]) extends Proofextra {
  override def concretesimprulesp = true
}
