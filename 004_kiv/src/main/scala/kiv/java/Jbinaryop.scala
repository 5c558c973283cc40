/*
 * Wraps a binary operator as its string, with a constant-true type predicate.
 */
package kiv.java
import kiv.util._




case class Jbinaryop(jstring :String) extends KivType{ def jbinaryopp = true}
