/*
 * Common base for the Vdl variants. Each subclass sets one of the three predicates, which default
 * to false, and overrides the accessors for the fields it holds. Any accessor a variant does not
 * override throws a Typeerror whose message starts with the concrete class name.
 */
package kiv.prog


import kiv.basic.Typeerror
import kiv.spec.{ApplyMappingVdl, ApplyMorphismVdl}
import kiv.util.KivType
import kiv.signature._
import kiv.expr._

abstract class Vdl
extends KivType
   with CallstoChooseVdl
   with VariablesVdl
   with RemnumexprVdl
   with PrecalltocallVdl
   with DLTLprogpVdl
   with ApplyMappingVdl
   with ApplyMorphismVdl
   with AcmatchVdl
   with SubstReplVdl
   with ConcreteVdl
   with LegalpVdl
   with SigopsymsVdl
   with BoundVdl
   with VarsVdl
   with CvarsVdl
   with CurrentsigVdl
   with DetermVdl
   with ProgConstrsVdl
{
   /**
    * Callers should check these flags before calling an accessor; for example, on a Vdl1 vdl1p is
    * true but vdlmv throws.
    */
   def vdlmvp = false
   def vdl1p = false
   def vdl3p = false

   def vdlmvsym: Symbol =
         throw new Typeerror(List(simpleClassName + ".vdlmvsym undefined"))
   def vdecllist1: List[Vdecl] =
         throw new Typeerror(List(simpleClassName + ".vdecllist1 undefined"))
   def vdlmv: Vdlmv =
         throw new Typeerror(List(simpleClassName + ".vdlmv undefined"))
   def vdecllist2: List[Vdecl] =
         throw new Typeerror(List(simpleClassName + ".vdecllist2 undefined"))
}
