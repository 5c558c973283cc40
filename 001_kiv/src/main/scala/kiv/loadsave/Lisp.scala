/*
 * Base for loaded Lisp values: subclasses create their object; head and tail throw unless
 * overridden.
 */
package kiv.loadsave

import kiv.basic.Typeerror

abstract class Lisp {
  /** Create the actual object. */
  def create: AnyRef
  def head: Lisp = throw new Typeerror(List(getClass.getSimpleName + ".head undefined"))
  def tail: Lisp = throw new Typeerror(List(getClass.getSimpleName + ".tail undefined"))
}
