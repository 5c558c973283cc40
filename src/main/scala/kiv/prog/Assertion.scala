package kiv.prog

import kiv.basic.Typeerror
import kiv.expr.{ConcreteAssertion, CvarsAssertion, Expr}
import kiv.util.KivType

/** An assertion of an annotation in a program: it names the proof step to apply there. */
abstract class Assertion extends KivType with ConcreteAssertion with CvarsAssertion {
  def invassertp = false
  def wfassertp = false
  def wfinvassertp = false
  def structassertp = false
  def structinvassertp = false
  def cutassertp = false
  def anyinvassertp = invassertp || wfinvassertp || structinvassertp
  def callassertp = false
  def contractassertp = false
  def name : String
  private def undef(acc : String) = throw Typeerror(List(simpleClassName + "." + acc + " undefined"))
  def invariant : Expr = undef("invariant")
  def wfbound : Expr = undef("wfbound")
  def structbound : Expr = undef("structbound")
  def cutfma : Expr = undef("cutfma")
}

/** Execute the call at this place. */
case class Callassert(name : String) extends Assertion {
  override def callassertp = true
}
