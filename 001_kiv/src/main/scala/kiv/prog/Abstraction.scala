/*
 * Holds the data for a procedure abstraction: a sealed base type whose accessors throw a Typeerror
 * naming the runtime class, and one case class, Abstractionc, that overrides them with its
 * constructor fields. Callers can test abstractioncp before reading fpl, prog or the other fields.
 * Abstractionc gets its mode from its parameter list and cannot be saved directly.
 */
package kiv.prog

import kiv.basic.{Fileerror, Typeerror}
import kiv.expr.{ConcreteAbstraction, CvarsAbstraction, Expr, RemnumexprAbstraction}
import kiv.printer.{Prepenv, Prepobj}
import kiv.signature.{CurrentsigAbstraction, SigopsymsAbstraction}
import kiv.spec.ApplyMorphismAbstraction
import kiv.util.KivType

sealed abstract class Abstraction extends KivType with RemnumexprAbstraction with ApplyMorphismAbstraction with ConcreteAbstraction with SigopsymsAbstraction with CvarsAbstraction with CurrentsigAbstraction with DetermAbstraction {
  /**
   * Type test that avoids the throwing accessors: false here, overridden to true in Abstractionc.
   */
  def abstractioncp = false
  def mode : Mode = throw new Typeerror(List(this.simpleClassName + ".mode undefined"))
  def fpl : Fpl = throw new Typeerror(List(this.simpleClassName + ".fpl undefined"))
  def prog : Prog = throw new Typeerror(List(this.simpleClassName + ".prog undefined"))
  
  def globvars_abstraction : Option[List[Expr]] = 
    throw new Typeerror(List(this.simpleClassName + ".globvars_abstraction undefined"))
  def functional_abstractionp : Boolean = 
    throw new Typeerror(List(this.simpleClassName + ".functional_abstractionp undefined"))
  def calledprocsyms_abstraction : Option[List[Symbol]] =
    throw new Typeerror(List(this.simpleClassName + ".calledprocsyms_abstraction undefined"))
}

case class Abstractionc(override val fpl : Fpl,
                        override val prog : Prog,
                        override val globvars_abstraction : Option[List[Expr]],
                        override val functional_abstractionp : Boolean,
                        override val calledprocsyms_abstraction: Option[List[Symbol]]) extends Abstraction {
  override def abstractioncp = true
  /**
   * Saving always throws a Fileerror, so the enclosing container must be converted before it is
   * written.
   */
  override def convertSave : (String, List[Any]) = throw new Fileerror(List("Cannot save Abstractionc. Container should have been converted."))
  // equality only looks at the parameters and the program
  override def equals(other : Any) : Boolean = other match {
    // The global variables, the functional flag and the called procedure symbols are ignored, so
    // two abstractions with equal fpl and prog are equal even if those fields differ.
    case o: Abstractionc => (this eq o) || (fpl == o.fpl && prog == o.prog)
    case _ => false
  }
  override def prep(container : Any, pos : Int, pe : Prepenv) : Prepobj = pe.prep_abstractionc(container, pos, this)
  /**
   * Mode is not stored but read from the parameter list each time.
   */
  override def mode = fpl.mode
}
