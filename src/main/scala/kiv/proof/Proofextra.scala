package kiv.proof

import kiv.expr.Expr
import kiv.prog.Prog
import kiv.util.KivType

/** What a rule application introduced into the proof: new terms, formulas or a program. */
abstract class Proofextra extends KivType
case class Extraterms(extraterms : List[Expr]) extends Proofextra
case class Extrafmas(extrafmas : List[Expr]) extends Proofextra
case class Extraprog(extraprog : Prog) extends Proofextra
