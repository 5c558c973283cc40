/*
 * Only Booloption answers true to booloptionp and gives its name and value, while the base class
 * throws Typeerror from those accessors, so callers test booloptionp first, as Options.boolopt
 * does.
 */
package kiv.kivstate

import kiv.basic.Typeerror
import kiv.util.KivType

/** One entry of the options; only boolean options are shown in the GUI. */
abstract class KIVOption extends KivType {
  def booloptionp: Boolean = false
  def booloptionname: String = throw Typeerror(List(simpleClassName + ".booloptionname undefined"))
  def thebooloption: Boolean = throw Typeerror(List(simpleClassName + ".thebooloption undefined"))
  def setThebooloption(value: Boolean): KIVOption = throw Typeerror(List(simpleClassName + ".setThebooloption undefined"))
}

case class Booloption(override val booloptionname: String, override val thebooloption: Boolean) extends KIVOption {
  override def booloptionp = true
  /**
   * Builds a new option with the same name and the new value.
   */
  override def setThebooloption(value: Boolean): KIVOption = Booloption(booloptionname, value)
}
