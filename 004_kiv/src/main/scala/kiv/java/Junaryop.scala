package kiv.java

import kiv.util.KivType

//Unary operator, given by its operator string.
case class Junaryop(jstring: String) extends KivType {
  /**
   * Type test for unary operators; every instance answers true.
   */
  def junaryopp = true
}
