/*
 * Immutable pairing of a Jparameter with a Symbol, and javarenp always returns true.
 */
package kiv.java

import kiv.util._

case class Javaren(jparameter : Jparameter, javarensym : Symbol) extends KivType {
   def javarenp = true
}
