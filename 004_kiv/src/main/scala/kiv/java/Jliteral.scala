/*
 * Represents Java literals as a closed family of case classes, each holding one payload plus a
 * Jtype. Callers ask which kind a literal is through the boolean predicates. The base class
 * answers false for all of them except jliteralp, and each subclass turns exactly one to true.
 * After that check, the matching accessor returns the payload, while any other accessor throws
 * Typeerror.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.util.KivType
import kiv.expr.Expr

/**
 * Sealed, so every variant is declared in this file and matches over Jliteral can be checked for
 * exhaustiveness.
 */
sealed abstract class Jliteral extends KivType {
  def jliteralp: Boolean = true
  def jboolliteralp: Boolean = false
  def jnumliteralp: Boolean = false
  def jexprliteralp: Boolean = false
  def jstringliteralp: Boolean = false
  def jclassliteralp: Boolean = false
  def jtypeliteralp: Boolean = false
  def janyliteralp: Boolean = false

  /**
   * Each accessor's error message starts with simpleClassName, so the text names the kind that was
   * actually asked.
   */
  def jboolliteral: Boolean = throw new Typeerror(List(simpleClassName + ".jboolliteral undefined"))
  def jnumliteral: Int = throw new Typeerror(List(simpleClassName + ".jnumliteral undefined"))
  def jexprliteral: Expr = throw new Typeerror(List(simpleClassName + ".jexprliteral undefined"))
  def jstringliteral: String = throw new Typeerror(List(simpleClassName + ".jstringliteral undefined"))
  def jclassliteral: String = throw new Typeerror(List(simpleClassName + ".jclassliteral undefined"))
  def jtypeliteral: Jtype = throw new Typeerror(List(simpleClassName + ".jtypeliteral undefined"))
  def janyliteral: String = throw new Typeerror(List(simpleClassName + ".janyliteral undefined"))
  /**
   * Every case class below overrides this through its constructor field.
   */
  def jtype: Jtype = throw new Typeerror(List(simpleClassName + ".jtype undefined"))
}

/**
 * Declaring the constructor parameters as override val replaces the throwing defs with plain
 * stored fields.
 */
case class Jboolliteral(override val jboolliteral: Boolean,
                        override val jtype:        Jtype) extends Jliteral {
  override def jboolliteralp: Boolean = true
}

case class Jnumliteral(override val jnumliteral: Int,
                       override val jtype:        Jtype) extends Jliteral {
  override def jnumliteralp: Boolean = true
}

case class Jstringliteral(override val jstringliteral: String,
                          override val jtype:          Jtype) extends Jliteral {
  override def jstringliteralp: Boolean = true
}

case class Jclassliteral(override val jclassliteral: String,
                         override val jtype:         Jtype) extends Jliteral {
  override def jclassliteralp: Boolean = true
}

/**
 * The first Jtype is the literal's payload, and the second is the literal's own type.
 */
case class Jtypeliteral(override val jtypeliteral: Jtype,
                        override val jtype:        Jtype) extends Jliteral {
  override def jtypeliteralp: Boolean = true
}

case class Jexprliteral(override val jexprliteral: Expr,
                        override val jtype:        Jtype) extends Jliteral {
  override def jexprliteralp: Boolean = true
}

case class Janyliteral(override val janyliteral: String,
                       override val jtype:       Jtype) extends Jliteral {
  override def janyliteralp: Boolean = true
}
