/*
 * Holds a constructor function with its selectors and comment but no predicate.
 */
package kiv.spec

import kiv.basic.Fileerror
import kiv.expr._
import kiv.printer._

case class Constrdef(override val constructorfct : Op,
                     selectorlist : List[Selector],
                     constructorcomment : String) extends Constructordef {
  override def convertSave : (String,List[Any]) = {
    // An empty selector list is rejected, because saved with None it would have exactly the shape
    // Cconstrdef writes.
    if (selectorlist.isEmpty) throw new Fileerror(List("Internal error: Cannot save Constrdef with empty selectorlist"))
    ("kiv.spec.Constructordef", List(constructorfct, selectorlist, constructorcomment, None))
  }
  override def constrdefp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) = pe.prep_constrdef(container, pos, this)
  /**
   * The function is always the only constructor operation.
   */
  override def constructoroplist : List[Op] = List(constructorfct)
  // This variant has no constructor predicate and no constructor predicate comment.
}
