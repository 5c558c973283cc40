/*
 * An abstract base whose subclasses flag their own variant through flmvp, fl1p or fl3p and
 * override just the accessors for the fields they hold. All other operations come from the
 * mixed-in traits.
 */
package kiv.expr

import kiv.basic.Typeerror
import kiv.instantiation.FindSubstitutionsFl
import kiv.util.KivType

abstract class Fl extends KivType with FindSubstitutionsFl with kiv.simplifier.MtermbasicFl 
                     with RemnumexprFl with kiv.spec.ApplyMappingFl with kiv.spec.ApplyMorphismFl 
                     with SubstReplFl with ConcreteFl with kiv.signature.SigopsymsFl 
                     with FreeFl with VarsFl with CvarsFl with OldvarsFl
                     with kiv.signature.CurrentsigFl
                     {
  def flmvp = false; def fl1p = false;  def fl3p = false; 
  /**
   * Any accessor that a subclass does not override throws Typeerror naming that subclass, so
   * callers should check the matching flag first.
   */
  def flmvsym: Symbol =  throw new Typeerror(List(this.simpleClassName + ".flmvsym undefined"));
  def fmalist1: List[Expr] =  throw new Typeerror(List(this.simpleClassName + ".fmalist1 undefined"));
  def flmv : Flmv =  throw new Typeerror(List(this.simpleClassName + ".flmv undefined"));
  def fmalist2: List[Expr] =  throw new Typeerror(List(this.simpleClassName + ".fmalist2 undefined"));
}
