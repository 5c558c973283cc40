/*
 * Turns the first generated sort of a Gen, its constants and its constructor functions into four
 * Kodkod formulas when the object is built, and dtFmas returns them in a fixed order.
 */
package kiv.kodkod

import kiv.basic.Typeerror
import kiv.config
import kiv.expr.Op
import kiv.signature.globalsig
import kiv.spec.Gen
import kiv.kodkod.Util._
import kiv.kodkod.SymbolMapping._
import kodkod.ast.{Formula, Relation}


//Simple Free Datatype generator
//Restriction: Non-simultaneous datatypes
case class SimpleFreeDatatype(override val sMapping: SymbolMapping, gen: Gen) extends GenDatatype {
  /**
   * Only index 0 is read, and the cast throws if that entry is not a Sort.
   */
  private val sort = gen.gensortlist(0).asInstanceOf[kiv.expr.Sort]       //non-simultaneous datatypes implies restriction on length

  private val coRels: List[Relation] = constConstrs
  private val crFcts: List[Op] = gen.genfctlist.asInstanceOf[List[Op]]

  private val uneq = unioneq(sort, coRels, crFcts)
  private val consts = constants(coRels)
  private val disj = disjoint(crFcts, coRels)
  private val construct = constructed(crFcts)

  /**
   * Ops map through sMapping.ops, the natural zero maps to knat_zero, and anything else raises a
   * Typeerror.
   */
  private def constConstrs = gen.genconstlist map
    ((c) => c match {
      case op:Op  => sMapping.ops(op)
      case _ if globalsig.nat_zero == c     => knat_zero
      case _      => throw new Typeerror(List(c + " is not an op or 0."))
    } )

  // This must stay below the vals, because printing earlier would show uninitialised nulls.
  if(config.kodkod.debug)
    printFmas

  override def dtFmas: List[Formula] = List(uneq, consts, disj, construct)

  override def printFmas = {
    println("\nDatatype Formulas " + sort)
    println("===========================")
    printFma(uneq, "Union (" + sort + ")")
    printFma(consts, "Constants (" + sort + ")")
    printFma(disj, "Disjoint (" + sort + ")")
    printFma(construct, "Constructor Range (" + sort + ")")
  }
}
