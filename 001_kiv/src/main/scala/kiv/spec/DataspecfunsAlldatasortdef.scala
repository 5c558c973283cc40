/*
 * Collects the operations, functions, predicates and constants a data sort definition introduces
 * by gathering them from each constructor definition and merging the per-constructor lists with
 * detnunionmap. Set-based definitions also fold in their set-specific functions and operations.
 */
package kiv.spec

import kiv.expr._
import kiv.util.primitive._

trait DataspecfunsAlldatasortdef {
  this: Alldatasortdef =>

  def all_pops_alldatasortdef: List[POp] = this match {
    // Set definitions also contribute set-specific operations, so they take a separate path
    // instead of using only the constructors.
    case _: Datasortsetdef => all_pops_datasortsetdef
    case Datasortdef(_, cl, _) => detnunionmap((_: Constructordef).all_pops_constructordef, cl)
  }

  def all_fcts_alldatasortdef: List[Op] = this match {
    case _: Datasortsetdef => all_fcts_datasortsetdef
    case Datasortdef(_, cl, _) => detnunionmap((_: Constructordef).all_fcts_constructordef, cl)
  }

  /**
   * Predicates and constants come only from constructors, so both kinds of definition are handled
   * the same way here.
   */
  def all_prds_alldatasortdef: List[Op] = this match {
    case Datasortdef(_, cl, _)
      => detnunionmap((_: Constructordef).all_prds_constructordef, cl)
    case Datasortsetdef(_, cl, _, _)
      => detnunionmap((_: Constructordef).all_prds_constructordef, cl)
  }

  def all_consts_alldatasortdef: List[Op] = this match {
    case Datasortdef(_, cl, _)
      => detnunionmap((_: Constructordef).all_consts_constructordef, cl)
    case Datasortsetdef(_, cl, _, _)
      => detnunionmap((_: Constructordef).all_consts_constructordef, cl)
  }

  /**
   * The set functions are folded pairwise with detunion, starting from an empty list, and then
   * joined to the constructor functions.
   */
  def all_fcts_datasortsetdef = detunion(
    detnunionmap((_: Constructordef).all_fcts_constructordef, constructordeflist),
    all_setfcts_datasortsetdef.foldLeft(List[Op]())(detunion[Op]))

  def all_pops_datasortsetdef = detunion(
    detnunionmap((_: Constructordef).all_pops_constructordef, constructordeflist),
    all_setpops_datasortsetdef.foldLeft(List[POp]())(detunion[POp]))
}
