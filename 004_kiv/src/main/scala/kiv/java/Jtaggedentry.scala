package kiv.java

import kiv.util.KivType

//Tagged entry: consists of a tag string and a Jtagvalue.
//jtag        String
//jtagvalue   Jtagvalue (string: String   stringlist: List(String))

case class Jtaggedentry(jtag: String, jtagvalue: Jtagvalue) extends KivType {
  /**
   * Type test for tagged entries; every instance answers true.
   */
  def jtaggedentryp = true
}
