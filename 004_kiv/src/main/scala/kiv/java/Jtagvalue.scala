package kiv.java

import kiv.basic.Typeerror
import kiv.util.KivType

//Value of a tagged entry: either a single string or a list of strings.

sealed abstract class Jtagvalue extends KivType {
  def jtagvaluep = true

  def jtagstringp = false

  def jtagstringlistp = false

  /**
   * Both accessors throw Typeerror unless overridden; test jtagstringp or jtagstringlistp before
   * calling.
   */
  def string: String = throw new Typeerror(List(this.simpleClassName + ".string undefined"))

  def stringlist: List[String] = throw new Typeerror(List(this.simpleClassName + ".stringlist undefined"))
}

/**
 * Overriding with the val replaces the throwing accessor.
 */
case class Jtagstring(override val string: String) extends Jtagvalue  {
  override def jtagstringp = true
}

case class Jtagstringlist(override val stringlist: List[String]) extends Jtagvalue {
  override def jtagstringlistp = true
}
