/*
 * Models a method declarator the same way: Jpremethoddecl carries a name and a parameter list, and
 * Jprearraymethoddecl wraps another method declarator. Reading a field that the case lacks throws
 * Typeerror with the class name, so callers should test the predicates first.
 */
package kiv.java
import kiv.basic.Typeerror
import kiv.util.KivType

sealed abstract class Janymethoddecl extends KivType {
  def janymethoddeclp=       true
  def jprearraymethoddeclp=  false
  def jpremethoddeclp=       false

  def jpremethoddecl:      Janymethoddecl =
    throw Typeerror(List(simpleClassName + ".jpremethoddecl undefined"))
  def jstring:             String         =
    throw Typeerror(List(simpleClassName + ".jstring undefined"))
  def jparams:             List[Jparameter] =
    throw Typeerror(List(simpleClassName + ".jparams undefined"))
}

case class Jpremethoddecl(override val jstring: String,
                          override val jparams: List[Jparameter]) extends Janymethoddecl {
  override def jpremethoddeclp =     true
}

/**
 * The wrapped value has the abstract type, so wrappers may nest before a Jpremethoddecl is
 * reached.
 */
case class Jprearraymethoddecl(override val jpremethoddecl: Janymethoddecl) extends Janymethoddecl {
  override def jprearraymethoddeclp =     true
}
