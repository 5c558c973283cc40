/*
 * Records what matching bound a metavariable to: five case classes each pair a metavariable
 * pattern with a concrete list of expressions, list of variables, program, list of declarations or
 * expression. Each sets its own kind flag to true, and the other kinds' accessors keep the
 * defaults, which throw a Typeerror. Callers therefore test the flag before reading.
 */
package kiv.mvmatch

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov}
import kiv.prog.{Prog, Vdecl}
import kiv.util.KivType

/** A binding of a metavariable made by matching. */
sealed abstract class PatMatch extends KivType {
  /**
   * Builds, without throwing, the error each unset accessor throws, naming the runtime class and
   * the accessor.
   */
  private def undef(acc : String) = Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def flmatchp = false
  def vlmatchp = false
  def progmatchp = false
  def vdlmatchp = false
  def exprmatchp = false
  def flmatchmv : PatFl = throw undef("flmatchmv")
  def flmatchfl : List[Expr] = throw undef("flmatchfl")
  def vlmatchmv : PatVl = throw undef("vlmatchmv")
  def vlmatchvl : List[Xov] = throw undef("vlmatchvl")
  def progmatchmv : PatProg = throw undef("progmatchmv")
  def progmatchprog : Prog = throw undef("progmatchprog")
  def vdlmatchmv : PatVdl = throw undef("vdlmatchmv")
  def vdlmatchvdl : List[Vdecl] = throw undef("vdlmatchvdl")
  def exprmatchmv : PatExpr = throw undef("exprmatchmv")
  def exprmatchexpr : Expr = throw undef("exprmatchexpr")
}

case class PatFlmatch(override val flmatchmv : PatFl, override val flmatchfl : List[Expr]) extends PatMatch {
  override def flmatchp = true
}
case class PatVlmatch(override val vlmatchmv : PatVl, override val vlmatchvl : List[Xov]) extends PatMatch {
  override def vlmatchp = true
}
case class PatProgmatch(override val progmatchmv : PatProg, override val progmatchprog : Prog) extends PatMatch {
  override def progmatchp = true
}
case class PatVdlmatch(override val vdlmatchmv : PatVdl, override val vdlmatchvdl : List[Vdecl]) extends PatMatch {
  override def vdlmatchp = true
}
case class PatExprmatch(override val exprmatchmv : PatExpr, override val exprmatchexpr : Expr) extends PatMatch {
  override def exprmatchp = true
}
