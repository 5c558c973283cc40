/*
 * Represents a Java variable declarator as either a bare declaration or one with an initializer;
 * boolean predicates tell the cases apart, and accessors a case lacks throw Typeerror.
 */
package kiv.java
import kiv.basic.Typeerror
import kiv.util._



sealed abstract class Jprevariabledeclarator() extends KivType {
def jprevariabledeclaratorp = true
def jprevardeclp = false 
def jprevardeclinitp = false 
/**
 * Each case class overrides only the accessors for fields it holds, so calling jvarinit on a
 * Jprevardecl reaches this default and throws a Typeerror naming that class.
 */
def jdecl: Janydecl = throw new Typeerror(List(simpleClassName + ".jdecl undefined"))
def jvarinit: Jvarinitializer = throw new Typeerror(List(simpleClassName + ".jvarinit undefined"))
}
case class Jprevardecl(override val jdecl: Janydecl) extends Jprevariabledeclarator{
override def jprevardeclp = true
}
case class Jprevardeclinit(override val jdecl: Janydecl, override val jvarinit: Jvarinitializer) extends Jprevariabledeclarator{
override def jprevardeclinitp = true
}
