/*
 * Models how a Java method call is invoked as a sealed family of modes. Each predicate is false
 * except on the one variant that overrides it, so callers test the mode first and then read the
 * fields that variant carries. Reading a field a variant lacks throws Typeerror.
 */
package kiv.java

import kiv.expr.Expr
import kiv.util.KivType
import kiv.basic._
import kiv.signature.CurrentsigJkinvocationmode

sealed abstract class Jkinvocationmode extends KivType with CurrentsigJkinvocationmode {

  def jkinvocationmodep: Boolean = true

  def jknonvirtualmodep = false
  def jksupermodep = false
  def jkvirtualmodep = false
  def jknewvirtualmodep = false
  def jkstaticmodep = false
  def jkconstrmodep = false
  def jkinterfacemodep = false
  /**
   * These three accessors throw unless a case class overrides them with a constructor field, so
   * Jkstaticmode(c).jktype throws with a message naming the class.
   */
  def jkdefiningclassname:Expr = throw new Typeerror(List(simpleClassName + ".jkdefiningclassname undefined"))
  def jktype:Jktype = throw new Typeerror(List(simpleClassName + ".jktype undefined"))
  def jkclassname:Expr = throw new Typeerror(List(simpleClassName + ".jkclassname undefined"))

}

case class Jknonvirtualmode(override val jkclassname: Expr) extends Jkinvocationmode {
  override def jknonvirtualmodep = true
}

/**
 * The only variant that supplies jkdefiningclassname.
 */
case class Jksupermode(override val jkclassname: Expr, override val jkdefiningclassname: Expr) extends Jkinvocationmode {
  override def jksupermodep = true
}

case class Jkstaticmode(override val jkclassname: Expr) extends Jkinvocationmode {
  override def jkstaticmodep = true
}

case class Jkconstrmode(override val jkclassname: Expr) extends Jkinvocationmode {
  override def jkconstrmodep = true
}

/**
 * Carries no data, so all three accessors throw for it, as they do for Jkinterfacemode.
 */
case object Jkvirtualmode extends Jkinvocationmode {
  def Jkvirtualmode = this

  override def jkvirtualmodep = true
}

/**
 * The only variant that supplies jktype.
 */
case class Jknewvirtualmode(override val jkclassname: Expr, override val jktype: Jktype) extends Jkinvocationmode {
  override def jknewvirtualmodep = true
}

case object Jkinterfacemode extends Jkinvocationmode {
  def Jkinterfacemode = this

  override def jkinterfacemodep = true
}
