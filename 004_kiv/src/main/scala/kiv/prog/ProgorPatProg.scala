/*
 * Default class tests return false and default accessors throw a Typeerror naming the concrete
 * class, so subclasses override only what applies.
 */
package kiv.prog

import kiv.basic.Typeerror
import kiv.java._
import kiv.util.KivType

trait ProgorPatProg extends KivType {
/* different classes */

  def skipp = false
  def abortp = false 
  def pblockedp = false
  def parasgmvp = false
  def progmvp = false

/* proc */

  def proc : Proc = throw Typeerror(List(this.simpleClassName + ".proc undefined"))
 
/* Java */

  def jktypedeclarations: Jktypedeclarations = throw Typeerror(List(this.simpleClassName + ".jktypedeclarations undefined"))
  /**
   * Javaunit overrides this and jktypedeclarations.
   */
  def jkstatement: Jkstatement = throw Typeerror(List(this.simpleClassName + ".jkstatement undefined"))
}
