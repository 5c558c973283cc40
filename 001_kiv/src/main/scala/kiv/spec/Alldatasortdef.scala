/*
 * Models data sort definitions: an abstract base holds the sort, its constructor definitions and a
 * comment, with kind flags false by default. The set-definition case class adds grouped set
 * operations. Function and predicate views of those groups are derived by filtering, so they throw
 * wherever the groups are undefined.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr.{Expr, Op, POp, Sort}
import kiv.latex.LatexSpecificationAlldatasortdef
import kiv.printer.Prepobj
import kiv.util.KivType


abstract class Alldatasortdef extends KivType with SpecfunsAlldatasortdef with DataspecfunsAlldatasortdef with CheckEnrGenDataspecAlldatasortdef with SpecsFctAlldatasortdef with SplitspecAlldatasortdef with LatexSpecificationAlldatasortdef {
  def datasortdefp = false
  def datasortsetdefp = false

  def sort : Sort
  def constructordeflist : List[Constructordef]
  def datasortcomment : String
  // only set definitions carry set operations; all other kinds reject the call
  def all_setops_datasortsetdef : List[List[Expr]] =
    throw Typeerror(List(simpleClassName + ".all_setops_datasortsetdef undefined"))
  /**
   * Keeps, per group, only entries whose opp holds and casts them to Op; a group of one Op and one
   * POp gives a one-element list.
   */
  def all_setfcts_datasortsetdef : List[List[Op]] = all_setops_datasortsetdef.map(_.filter(_.opp).asInstanceOf[List[Op]])
  def all_setpops_datasortsetdef : List[List[POp]] = all_setops_datasortsetdef.map(_.filter(_.popp).asInstanceOf[List[POp]])
}

case class Datasortsetdef(override val sort : Sort,
                          override val constructordeflist : List[Constructordef],
                          override val datasortcomment : String,
                          override val all_setops_datasortsetdef : List[List[Expr]]) extends Alldatasortdef {
  /**
   * Saved under the Datasortdef class name, with the set operations wrapped in Some as a fourth
   * field.
   */
  override def convertSave: (String, List[Any]) = ("kiv.spec.Datasortdef",
    List(sort, constructordeflist, datasortcomment, Some(all_setops_datasortsetdef)))
  override def datasortsetdefp = true
  override def prep(container: Any, pos: Int, pe: kiv.printer.Prepenv): Prepobj = pe.prep_datasortsetdef(container, pos, this)
}
