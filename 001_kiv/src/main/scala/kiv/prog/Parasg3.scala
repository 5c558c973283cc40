/*
 * Program node that holds two assignment lists around a Parasgmv; it can be printed, but saving or
 * loading it throws a Fileerror.
 */
package kiv.prog

import kiv.basic.Fileerror
import kiv.printer.{Prepenv, Prepobj}

case class Parasg3(override val assignlist1: List[Assign], override val parasgmv: Parasgmv, override val assignlist2: List[Assign]) extends Prog {
  /*PO*/override def parasg3p = true
  
  override def convertSave: (String, List[Any]) = throw new Fileerror(List("Trying to save obsolete Parasg3"))
  
  override def prep(container: Any, pos: Int, pe: Prepenv): Prepobj =
    pe.prep_parasg3(container,pos,this)
}

/**
 * Load hook for this node; instead of returning a field count and a builder, it throws a
 * Fileerror.
 */
object Parasg3 {
  def convertLoad(): (Int,Array[Any]=>Any) =
    throw new Fileerror(List("Cannot load an obsolete Parasg3"))
}
