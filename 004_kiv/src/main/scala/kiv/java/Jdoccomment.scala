/*
 * Models a doc comment as either a plain string or a list of tagged entries, with predicates that
 * tell the two apart.
 */
package kiv.java

import kiv.basic.Typeerror
import kiv.util._
import scala.collection.immutable.List

sealed abstract class Jdoccomment extends KivType {
  def jdoccommentp: Boolean = true
  def jdocstringp: Boolean = false
  def jdoctaglistp: Boolean = false

  /**
   * Only Jdocstring overrides this; on a Jdoctaglist it throws a Typeerror naming the class, so
   * test jdocstringp first.
   */
  def jstring: String =
    throw(new Typeerror(List(this.simpleClassName + ".jstring undefined")))
  def jtaggedentries: List[Jtaggedentry] =
    throw(new Typeerror(List(this.simpleClassName + ".jtaggedentries undefined")))
}

case class Jdocstring(override val jstring: String) extends Jdoccomment
{
  override def jdocstringp = true
}

case class Jdoctaglist(override val jtaggedentries: List[Jtaggedentry]) extends Jdoccomment
{
    override def jdoctaglistp = true
}
