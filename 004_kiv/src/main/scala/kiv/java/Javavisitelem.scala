/*
 * Models one element as either a bare class expression or a class expression paired with a member
 * declaration; callers check the p-predicates before using accessors.
 */
package kiv.java
import kiv.expr._
import kiv.util._
import kiv.basic._




sealed abstract class Javavisitelem extends KivType {
  def javavisitelemp = true
  def javavisitelemclassp = false
  def javavisitelemcmemdeclp = false

  /**
   * Each case class overrides these accessors with its constructor fields, so calling one on the
   * other case throws a Typeerror naming the runtime class.
   */
  def javavisitelemclass : Expr = throw new Typeerror(List(this.simpleClassName + ".javavisitelemclass undefined"))
  def javavisitelemmemdecl : Jkmemberdeclaration = throw new Typeerror(List(this.simpleClassName + ".javavisitelemmemdecl undefined"))
}

case class Javavisitelemclass(override val javavisitelemclass :Expr) extends Javavisitelem{
 override def javavisitelemclassp = true
}

case class Javavisitelemcmemdecl(override val javavisitelemclass :Expr, override val javavisitelemmemdecl:Jkmemberdeclaration ) extends Javavisitelem {
 override def javavisitelemcmemdeclp = true
}
