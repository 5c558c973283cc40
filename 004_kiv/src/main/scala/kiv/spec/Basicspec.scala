/*
 * A parameterless specification: it stores its signature, generation clauses, axioms, theorems,
 * declarations and comment, and answers every parameter query with an empty list. Axioms are given
 * out as sequents by taking each theorem's theoremseq. The full signature comes from the commented
 * signature through csigtosig.
 */
package kiv.spec

import kiv.prog.Anydeclaration
import kiv.signature.Csignature
import kiv.printer.Prepenv
import kiv.printer.Prepobj
import kiv.prog.Proc
import kiv.proof.Seq
import kiv.signature.Signature
import kiv.expr.{Sort, Op, Xov}

case class Basicspec(override val csignature: Csignature,override val cgenlist: List[Cgen],override val axiomlist: List[Theorem],override val theoremlist: List[Theorem],override val decllist: List[Anydeclaration],override val speccomment: String,override val freeaxiomlist: List[Theorem]) extends Spec
{
  override def basicspecp: Boolean = true
  /**
   * Printing hands this object back to the Prepenv's basicspec handler, together with the
   * container and position.
   */
  override def prep(container : Any, pos : Int, pe: Prepenv): Prepobj = pe.prep_basicspec(container, pos, this)

  override def specparamsorts: List[Sort] = List()
  override def specparamconsts: List[Op] = List()
  override def specparamfcts: List[Op] = List()
  override def specparamprds: List[Op] = List()
  override def specparamprocs: List[Proc] = List()
  override def specparamvars: List[Xov] = List()
  override def specparampops: List[Op] = List()
  override def specparamaxioms: List[Seq] = List()
  override def specparamdecls: List[Anydeclaration] = List()
  override def specaxioms: List[Seq] = axiomlist.map (_.theoremseq)
  override def specdecls: List[Anydeclaration] = decllist
  /**
   * Six empty lists, because a basic spec has no parameter symbols of any kind.
   */
  override def specparamsignature(): Signature = new Signature(List(),List(),List(),List(),List(),List())
  override def specsignature(): Signature = csignature.csigtosig
}
