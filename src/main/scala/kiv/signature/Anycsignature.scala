package kiv.signature

import kiv.basic.Typeerror
import kiv.expr.{Expr, Op, Sort, Xov}
import kiv.prog.Proc
import kiv.util.KivType

/** A signature as a specification declares it: each symbol with its comment. */
abstract class Anycsignature extends KivType with kiv.spec.SpecsFctAnycsignature {
  def csignaturep = false
  def sortcommentlist : List[(Sort, String)]
  def proccommentlist : List[(Proc, String)]
  def varcommentlist : List[(Xov, String)]
  def constcommentlist : List[(Op, String)] = throw Typeerror(List(simpleClassName + ".constcommentlist undefined"))
  def fctcommentlist : List[(Op, String)] = throw Typeerror(List(simpleClassName + ".fctcommentlist undefined"))
  def prdcommentlist : List[(Op, String)] = throw Typeerror(List(simpleClassName + ".prdcommentlist undefined"))
  /** Constants, functions and predicates. */
  def opcommentlist : List[(Op, String)] = constcommentlist ::: fctcommentlist ::: prdcommentlist
  /** The partial operations. */
  def popcommentlist : List[(Expr, String)] = Nil
}

/** A signature with partial operations; its operations are not split by kind. */
case class Pcsignature(override val sortcommentlist : List[(Sort, String)],
                       override val opcommentlist : List[(Op, String)],
                       override val proccommentlist : List[(Proc, String)],
                       override val varcommentlist : List[(Xov, String)],
                       override val popcommentlist : List[(Expr, String)]) extends Anycsignature

object Anycsignature {
  val null_csignature : Anycsignature = Csignature(Nil, Nil, Nil, Nil, Nil, Nil)
}
