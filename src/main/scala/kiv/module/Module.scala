/*
 * Base of the module kinds: each spec accessor throws a Typeerror naming the runtime class unless
 * a subclass overrides it, and dataasmmodulep is false by default.
 */
package kiv.module

import kiv.basic.Typeerror
import kiv.latex.LatexSpecificationModule
import kiv.spec.Spec
import kiv.util.KivType

/** A module: an export specification implemented over an import specification. */
abstract class Module extends KivType with LatexSpecificationModule {
  def dataasmmodulep : Boolean = false
  /**
   * Callers must know the subclass defines this spec, or they get the error ending in importspec
   * undefined.
   */
  def importspec : Spec = throw new Typeerror(List(simpleClassName + ".importspec undefined"))
  def exportspec : Spec = throw new Typeerror(List(simpleClassName + ".exportspec undefined"))
  def modulespec : Spec = throw new Typeerror(List(simpleClassName + ".modulespec undefined"))
  def implemspec : Spec = throw new Typeerror(List(simpleClassName + ".implemspec undefined"))
}
