/*
 * Models a Java variable initializer as one of three cases: none, a single expression, or a nested
 * list of initializers.
 */
package kiv.java

import kiv.util.KivType
import kiv.basic.Typeerror

sealed abstract class Jvarinitializer extends KivType with AnnotateJvarinitializer with ConstantsJvarinitializer {
  def jvarinitializerp: Boolean = true
  def jvarinitexprp: Boolean = false
  def jvarinitarrayp: Boolean = false
  def jnovarinitp: Boolean = false
  /**
   * Only Jvarinitexpr overrides jexpr and only Jvarinitarray overrides jvarinits; any other case
   * throws a Typeerror naming its runtime class, so test jvarinitexprp or jvarinitarrayp first.
   */
  def jexpr: Jexpression = throw Typeerror(List("" + simpleClassName + ".jexpr undefined"))
  def jvarinits: List[Jvarinitializer] = throw Typeerror(List("" + simpleClassName + ".jvarinits undefined"))
}
case object Jnovarinit extends Jvarinitializer { def Jnovarinit: Jvarinitializer = this; override def jnovarinitp = true }
case class Jvarinitexpr(override val jexpr: Jexpression) extends Jvarinitializer { override def jvarinitexprp = true }
case class Jvarinitarray(override val jvarinits: List[Jvarinitializer]) extends Jvarinitializer { override def jvarinitarrayp = true }
