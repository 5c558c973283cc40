/*
 * Gathers the selector sorts of every constructor definition of a data sort definition, merged
 * into one list by detunion.
 */
package kiv.spec

import kiv.util.primitive._
import kiv.expr._

trait CheckEnrGenDataspecAlldatasortdef { self: Alldatasortdef =>
  def selectorsorts_of_datasortdef : List[Type] = (constructordeflist.foldLeft (Nil : List[Type]) ((sorts,cdef) =>
                                                            detunion(sorts,cdef.selectorsorts_of_constrdef)))
}
