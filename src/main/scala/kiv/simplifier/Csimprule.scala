/*
 * Records which kind of simplifier rule was used, and what it holds, as one case class per kind
 * under a common base. The base answers false to every kind test and throws a Typeerror from every
 * accessor. Each case class overrides its own test to true and exposes the values it holds as the
 * matching accessors. Callers test the kind first and then read only the accessors that kind
 * defines; isrewritep groups the four sequent-based rewrite kinds.
 */
package kiv.simplifier

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.latex.LatexPrintCsimprule
import kiv.prog.Anydeclaration
import kiv.proof.Seq
import kiv.spec.Gen
import kiv.util.KivType

/**
 * A simplifier rule as it is recorded when used: a lemma sequent (plain, named, with a feature,
 * as elimination or forward rule), a less predicate, a generation principle or a declaration.
 */
abstract class Csimprule extends KivType with LatexPrintCsimprule {
  /**
   * Each case class below sets at most one of these to true. Csimpnamedseqwithfeature sets none,
   * so it is matched only by type.
   */
  def csimpseqp = false
  def csimpnamedseqp = false
  def csimpseqwithfeaturep = false
  def csimpelimp = false
  def csimpforwardp = false
  def csimpnamedforwardp = false
  def csimplesspredp = false
  def csimpgenp = false
  def csimpdeclp = false
  /** Rewrite rules are the sequents used for rewriting: not elimination or forward rules. */
  def isrewritep = csimpseqp || csimpnamedseqp || csimpseqwithfeaturep || this.isInstanceOf[Csimpnamedseqwithfeature]
  /**
   * Calling an accessor a rule does not hold fails with a Typeerror whose message is built from
   * simpleClassName and the accessor name. For example, thecsimpseq on a Csimpgen throws.
   */
  def thecsimpseq : Seq = throw Typeerror(List(simpleClassName + ".thecsimpseq undefined"))
  def thecsimpname : String = throw Typeerror(List(simpleClassName + ".thecsimpname undefined"))
  def thefeature : String = throw Typeerror(List(simpleClassName + ".thefeature undefined"))
  def thecsimplesspred : Expr = throw Typeerror(List(simpleClassName + ".thecsimplesspred undefined"))
  def thecsimpgen : Gen = throw Typeerror(List(simpleClassName + ".thecsimpgen undefined"))
  def thecsimpdecl : Anydeclaration = throw Typeerror(List(simpleClassName + ".thecsimpdecl undefined"))
  /** The specification and instance a named rule comes from (no rule held here records them). */
  def thecsimpspec : String = throw Typeerror(List(simpleClassName + ".thecsimpspec undefined"))
  def thecsimpinst : String = throw Typeerror(List(simpleClassName + ".thecsimpinst undefined"))
  /**
   * Printing hands the rule to the print environment with its container and position.
   */
  override def prep(container : Any, pos : Int, pe : kiv.printer.Prepenv) : kiv.printer.Prepobj = pe.prep_csimprule(container, pos, this)
}

case class Csimpseq(override val thecsimpseq : Seq) extends Csimprule {
  override def csimpseqp = true
}
case class Csimpnamedseq(override val thecsimpname : String, override val thecsimpseq : Seq) extends Csimprule {
  override def csimpnamedseqp = true
}
case class Csimpseqwithfeature(override val thecsimpseq : Seq, override val thefeature : String) extends Csimprule {
  override def csimpseqwithfeaturep = true
}
/**
 * No kind test is true for this class; isrewritep recognises it through isInstanceOf.
 */
case class Csimpnamedseqwithfeature(override val thecsimpname : String, override val thecsimpseq : Seq,
                                    override val thefeature : String) extends Csimprule
case class Csimpelim(override val thecsimpseq : Seq) extends Csimprule {
  override def csimpelimp = true
}
case class Csimpforward(override val thecsimpseq : Seq) extends Csimprule {
  override def csimpforwardp = true
}
case class Csimpnamedforward(override val thecsimpname : String, override val thecsimpseq : Seq) extends Csimprule {
  override def csimpnamedforwardp = true
}
case class Csimplesspred(override val thecsimplesspred : Expr) extends Csimprule {
  override def csimplesspredp = true
}
case class Csimpgen(override val thecsimpgen : Gen) extends Csimprule {
  override def csimpgenp = true
}
case class Csimpdecl(override val thecsimpdecl : Anydeclaration) extends Csimprule {
  override def csimpdeclp = true
}
