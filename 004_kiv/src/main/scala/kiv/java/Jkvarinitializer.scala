/*
 * Models a variable initializer that is either absent or an expression; each case switches only
 * its own predicate to true.
 */
package kiv.java
import kiv.util.KivType
import kiv.basic._

sealed abstract class Jkvarinitializer extends KivType {
  def jkvarinitializerp = true
  def jkvarnoinitp = false
  def jkvarinitexprp = false
  /**
   * Throws Typeerror unless overridden, as Jkvarinitexpr does.
   */
  def jkexpr:Jkexpression = throw new Typeerror(List(simpleClassName+".jkexpr undefined"))
}
case object Jkvarnoinit extends Jkvarinitializer {
  def Jkvarnoinit: kiv.java.Jkvarnoinit.type = this
  override def jkvarnoinitp = true
}
case class Jkvarinitexpr(override val jkexpr:Jkexpression) extends Jkvarinitializer { override def jkvarinitexprp = true }
