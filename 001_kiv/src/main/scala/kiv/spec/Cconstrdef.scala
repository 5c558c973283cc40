/*
 * Holds a constructor given as one expression plus a comment, with no selectors and no predicate,
 * and saves it in the shared Constructordef layout.
 */
package kiv.spec

import kiv.basic.Fileerror
import kiv.expr._
import kiv.printer._

case class Cconstrdef(override val constructorconst : Expr,
                      constructorcomment : String) extends Constructordef {
  override def convertSave : (String,List[Any]) = {
    // Only an operation, a string numeral or an integer numeral can be saved; any other expression
    // raises Fileerror before the tuple is built.
    if (!constructorconst.opp && !constructorconst.numstringp && !constructorconst.numintp)
      throw new Fileerror(List("Internal error: Cannot save Cconstrdef where constructor is non-op/numeral"))
    ("kiv.spec.Constructordef", List(constructorconst, Nil, constructorcomment, None))
  }
  override def cconstrdefp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) = pe.prep_cconstrdef(container, pos, this)
  /**
   * A numeral constant yields Nil, so only operation constants count as constructor operations.
   */
  override def constructoroplist : List[Op] = if (constructorconst.opp) List(constructorconst.asInstanceOf[Op]) else Nil
  // This variant has no selectors, no constructor predicate and no constructor predicate comment.
  override def selectorlist : List[Selector] = Nil
}
