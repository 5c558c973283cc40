/*
 * Models a declarator as a sealed tree with two cases: Jpredecl holds a name with its array
 * dimensions, and Jprearraydecl wraps another declarator, so wrappers can nest.
 */
package kiv.java
import kiv.basic.Typeerror
import kiv.util.KivType

sealed abstract class Janydecl extends KivType {
	def janydeclp =          true
	def jprearraydeclp =     false
	def jpredeclp =          false

  // An accessor that a case does not override throws Typeerror naming that class, so callers
  // should check jpredeclp or jprearraydeclp first.
  def jdecl: Janydecl = throw Typeerror(List(simpleClassName + ".jdecl undefined"))
	def jstring: String = throw Typeerror(List(simpleClassName + ".jstring undefined"))
	def jpredecldims: List[Jarraydim] = throw Typeerror(List(simpleClassName + ".jpredecldims undefined"))
}

case class Jpredecl(override val jstring: String, override val jpredecldims: List[Jarraydim]) extends Janydecl {
  override def jpredeclp = true
}

case class Jprearraydecl(override val jdecl: Janydecl) extends Janydecl {
  override def jprearraydeclp = true
}
