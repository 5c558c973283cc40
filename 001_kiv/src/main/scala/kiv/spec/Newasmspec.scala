/*
 * Holds an ASM specification as an immutable case class whose constructor fields override the Spec
 * members: the ASM procedure and its rule procedure, input and state variables, initial and final
 * predicates, and the usual signature, axioms and declarations. Printing is handed to the Prepenv
 * visitor with the container and position.
 */
package kiv.spec

import kiv.expr.{Expr, Xov}
import kiv.printer.Prepenv
import kiv.prog.{Anydeclaration, Proc}
import kiv.proof.Seq
import kiv.signature.{Anycsignature, Anysignature}

case class Newasmspec(override val asmproc: Proc, override val speclist : List[Spec], override val csignature : Anycsignature,
 override val inputvarlist : List[Xov], override val statevarlist : List[Xov], override val initpred : Expr, override val finalpred : Expr, override val asmruleproc : Proc,
                      override val decllist : List[Anydeclaration],
                      override val speccomment : String, override val specparamsignature : Anysignature,
                      override val specparamaxioms : List[Seq], override val specparamdecls : List[Anydeclaration],
                      override val specsignature : Anysignature, override val specaxioms : List[Seq],
                      override val specdecls : List[Anydeclaration])
  extends Spec
{
  /**
   * Saving pairs the name kiv.spec.ASMspec, not this class's own name, with the factors.
   */
  override def convertSave = ("kiv.spec.ASMspec", factors);
  override def newasmspecp = true;
  override def prep (container : Any, pos : Int, pe : Prepenv) = pe.prep_newasmspec(container, pos, this);
}
