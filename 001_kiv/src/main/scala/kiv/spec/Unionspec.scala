/*
 * Keeps union specifications only for saving and comparison, since loading one always fails.
 * Saving rebuilds the union as an enriched spec and stores that object's class name and factors.
 */
package kiv.spec

import kiv.basic.Fileerror
import kiv.printer.Prepenv
import kiv.prog.Anydeclaration
import kiv.proof.Seq
import kiv.signature.{Anycsignature, Anysignature}

case object Unionspec extends java.io.Serializable
{
  def convertLoad () : (Int, Array[Any] => Any) =
     // The declared arity and constructor pair is never produced; every load attempt raises a
     // Fileerror with this message.
     throw new Fileerror(List("Union specifications are no longer supported"));

}

case class Unionspec(override val speclist : List[Spec],
 override val speccomment : String, override val specparamsignature : Anysignature,
 override val specparamaxioms : List[Seq], override val specparamdecls : List[Anydeclaration],
 override val specsignature : Anysignature, override val specaxioms : List[Seq],
 override val specdecls : List[Anydeclaration])
  extends Spec
{

   override def convertSave = {
    // The enriched spec reuses speclist and speccomment, with a null csignature and three empty
    // lists for the remaining arguments.
    val enrspec : Spec = generate.mkenrichedspec(speclist, Anycsignature.null_csignature, List(), List(), List(), speccomment);
    (enrspec.getClass.getName, enrspec.factors);
  }

  override def unionspecp : Boolean = true;
  override def prep (container : Any, pos : Int, pe : Prepenv) = pe.prep_unionspec(container, pos, this);

  /* When Spec.testV21V22 holds, a union spec also equals an Enrichedspec built from the same parts. */
  override def equals(other0: Any): Boolean = {
    // Two Unionspecs are equal only when all eight fields match.
    other0 match {
      case other: Unionspec => other match {
        case o: Unionspec => speclist == o.speclist && speccomment == o.speccomment &&
          specparamsignature == o.specparamsignature && specparamaxioms == o.specparamaxioms &&
          specparamdecls == o.specparamdecls && specsignature == o.specsignature && specaxioms == o.specaxioms &&
          specdecls == o.specdecls case _ => false
      }
      // When Spec.testV21V22 is false, an Enrichedspec falls through to the last case and compares
      // unequal.
      case other: Enrichedspec if Spec.testV21V22 =>
         val enrspec : Spec = generate.mkenrichedspec(speclist, Anycsignature.null_csignature, List(), List(), List(), speccomment);
         return ((enrspec).equals(other));
      case _ => false
    }
  }

}
