/*
 * Holds a constructor given as one expression with a comment, plus a constructor predicate and its
 * comment, and no selectors.
 */
package kiv.spec

import kiv.basic.Fileerror
import kiv.expr._
import kiv.printer._

case class Cconstrprddef(override val constructorconst : Expr,
                         constructorcomment : String,
                         override val constructorprd : Op,
                         constructorprdcomment : String) extends Constructordef {
  override def convertSave : (String,List[Any]) = {
    // The expression must be an operation, a string numeral or an integer numeral, or saving
    // raises Fileerror; the predicate and its comment fill the Some slot of the saved layout.
    if (!constructorconst.opp && !constructorconst.numstringp && !constructorconst.numintp)
      throw new Fileerror(List("Internal error: Cannot save Cconstrprddef where constructor is non-op/numeral"))
    ("kiv.spec.Constructordef", List(constructorconst, Nil, constructorcomment, Some(constructorprd, constructorprdcomment)))
  }
  override def cconstrprddefp = true
  override def prep(container : Any, pos : Int, pe : Prepenv) = pe.prep_cconstrprddef(container, pos, this)
  /**
   * A numeral constant returns Nil here.
   */
  override def constructoroplist : List[Op] = if (constructorconst.opp) List(constructorconst.asInstanceOf[Op]) else Nil
  // This variant has no selectors.
  override def selectorlist : List[Selector] = Nil
}
