/*
 * A sealed family of immutable entries, each holding a name string and an Expr, plus a class name,
 * type, modifiers or type list depending on its kind. Callers test the kind with the boolean
 * predicates, then read only the accessors that kind defines. Each kind predicate is false in the
 * base and true in exactly one subclass.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.expr.Expr
import kiv.util.KivType

sealed abstract class Jentry extends KivType {
  def jentryp = true

  def jlocentryp = false

  def jstaticfieldentryp = false

  def jinstfieldentryp = false

  def jstaticmethodentryp = false

  def jinstmethodentryp = false

  def jconstrentryp = false

  /**
   * An accessor a subclass does not override throws Typeerror, with a message built from
   * simpleClassName and the accessor name. For example, calling jmodifiers on a Jlocentry fails
   * instead of returning a value.
   */
  def jclassname: String = throw Typeerror(List(simpleClassName + ".jclassname undefined"))

  def jmodifiers: List[Jmodifier] = throw Typeerror(List(simpleClassName + ".jmodifiers undefined"))

  def jtype: Jtype = throw Typeerror(List(simpleClassName + ".jtype undefined"))

  def jstring: String = throw Typeerror(List(simpleClassName + ".jstring undefined"))

  def jtypes: List[Jtype] = throw Typeerror(List(simpleClassName + ".jtypes undefined"))

  def jcode: Expr = throw Typeerror(List(simpleClassName + ".jcode undefined"))
}

/**
 * Local entries have no jclassname, jmodifiers or jtypes, so reading those throws.
 */
case class Jlocentry(override val jstring: String, override val jtype: Jtype, override val jcode: Expr) extends Jentry {
  override def jlocentryp = true
}

case class Jstaticfieldentry(override val jstring: String, override val jclassname: String,
                             override val jtype: Jtype, override val jcode: Expr) extends Jentry {
  override def jstaticfieldentryp = true
}

case class Jinstfieldentry(override val jstring: String, override val jclassname: String,
                           override val jtype: Jtype, override val jcode: Expr) extends Jentry {
  override def jinstfieldentryp = true
}

/**
 * Method entries are the only kinds that carry jmodifiers.
 */
case class Jstaticmethodentry(override val jstring: String, override val jclassname: String,
                              override val jmodifiers: List[Jmodifier], override val jtype: Jtype,
                              override val jtypes: List[Jtype], override val jcode: Expr) extends Jentry {
  override def jstaticmethodentryp = true
}

/**
 * Has the same fields as Jstaticmethodentry; only the predicate that returns true differs.
 */
case class Jinstmethodentry(override val jstring: String, override val jclassname: String,
                            override val jmodifiers: List[Jmodifier], override val jtype: Jtype,
                            override val jtypes: List[Jtype], override val jcode: Expr) extends Jentry {
  override def jinstmethodentryp = true
}

/**
 * Constructor entries have no jtype or jclassname, so reading either throws.
 */
case class Jconstrentry(override val jstring: String, override val jtypes: List[Jtype],
                        override val jcode: Expr) extends Jentry {
  override def jconstrentryp = true
}
