/*
 * Holds a constructor function with its selectors and comment, plus a constructor predicate and
 * its comment.
 */
package kiv.spec

import kiv.basic.Fileerror
import kiv.expr._
import kiv.printer._

case class Constrprddef(override val constructorfct : Op,
                        selectorlist : List[Selector],
                        constructorcomment : String,
                        override val constructorprd : Op,
                        constructorprdcomment : String) extends Constructordef {
  override def convertSave : (String,List[Any]) = {
    // Empty selector lists are rejected, because with Nil they would save in the same shape as
    // Cconstrprddef.
    if (selectorlist.isEmpty) throw new Fileerror(List("Internal error: Cannot save Constrprddef with empty selectorlist"))
    ("kiv.spec.Constructordef", List(constructorfct, selectorlist, constructorcomment, Some(constructorprd, constructorprdcomment)))
  }
  override def constrprddefp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) = pe.prep_constrprddef(container, pos, this)
  /**
   * No opp check is needed, since constructorfct is already typed as an Op.
   */
  override def constructoroplist : List[Op] = List(constructorfct)
}
