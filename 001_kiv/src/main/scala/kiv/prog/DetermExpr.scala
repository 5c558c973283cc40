/*
 * Decides recursively whether an expression is deterministic. Operations and variables count as
 * deterministic. Compound formulas and terms require every part to be deterministic, and forms
 * that carry a program defer to that program's determp. Metavariables, Laststep and Star count as
 * not deterministic. Typed applications and old variables throw a type error instead of answering.
 */
package kiv.prog

import kiv.expr._
import kiv.util.basicfuns._

trait DetermExpr {
  self: Expr =>

  def determp: Boolean =
    this match {
      case _: Op | _: POp | _: Xov => true
      case a: Ap               => a.apexprs.forall(_.determp)
      case a: All              => a.vl.determp && a.fma.determp
      case a: Ex               => a.vl.determp && a.fma.determp
      case a: Lambda           => a.vl.determp && a.lambdaexpr.determp
      case a: Box              => a.prog.determp && a.fma.determp
      case a: Dia              => a.prog.determp && a.fma.determp
      case a: Sdia             => a.prog.determp && a.fma.determp
      // Metavariables yield false without being looked into.
      case _: Exprmv           => false
      case _: Termmv           => false
      case _: Xmv              => false
      // Rely-guarantee forms need the variable list, rely, guarantee, program and postcondition
      // all to be deterministic.
      case a: Rgbox            => a.vl.determp && a.rely.determp && a.guar.determp && a.prog.determp && a.fma.determp
      case a: Rgdia            => a.vl.determp && a.rely.determp && a.guar.determp && a.prog.determp && a.fma.determp
      case Laststep            => false
      case a: Prime            => a.fma.determp
      case a: Dprime           => a.fma.determp
      case a: Alw              => a.fma.determp
      case _: Star             => false
      case a: Ev               => a.fma.determp
      case a: Until            => a.fma1.determp && a.fma2.determp
      case a: Unless           => a.fma1.determp && a.fma2.determp
      case a: Sustains         => a.fma1.determp && a.fma2.determp
      case a: Snx              => a.fma.determp
      case a: Wnx              => a.fma.determp
      case a: Tlprefix         => a.fma1.determp && a.fma2.determp
      case a: Pall             => a.fma.determp
      case a: Pex              => a.fma.determp
      case _: Numint           => true
      case _: Numstring        => true
      case n: Numexpr          => n.numexpr.determp
      case p: Progexpr         => p.prog.determp
      case Blocked             => true
      // These two cases raise an error rather than returning a value, so callers must pass only
      // expressions free of them.
      case _: Typedap          => throw mktypeerror(List("determ called on typedap"))
      case _: OldXov => throw mktypeerror(List("determ called on preprocdecl"))
      case v: Varprogexpr      => v.prog.determp
    }
}
