/*
 * Builds the Kodkod constraints for one nonfree generated sort. The constructor and constant
 * relations come from the symbol mapping, and constructors the mapping lists as nonfree add their
 * artificial free constructors and selectors. All formulas are computed once when the object is
 * built, printed then if kodkod debugging is on, and returned by dtFmas.
 */
package kiv.kodkod

import kiv.basic.Typeerror
import kiv.config
import kiv.expr.{Op, Sort}
import kiv.signature.globalsig
import kiv.spec.Gen
import kiv.kodkod.Util._
import kodkod.ast.{Formula, Relation}

/**
 * A datatype generated (not freely) by its constructors: every element is constructed, but
 * different terms may be equal. The nonfree constructors are the images of artificial free
 * constructors, whose selectors are acyclic.
 */
case class NonfreeDatatype(override val sMapping: SymbolMapping, gen: Gen) extends GenDatatype {
  private val sort = gen.gensortlist(0).asInstanceOf[Sort]
  private val crFcts: List[Op] = gen.genfctlist.asInstanceOf[List[Op]]
  private val coRels: List[Relation] = gen.genconstlist map {
    case op: Op => sMapping.ops(op)
    case c if globalsig.nat_zero == c => SymbolMapping.knat_zero
    case c => throw new Typeerror(List(c + " is not an op or 0."))
  }
  private val artCrFcts = crFcts.filter(sMapping.allNonfreeCrs.toSet)
  private val artSelRels: Map[Op, List[Relation]] = artCrFcts.map(op => op -> sMapping.artSels(op)).toMap
  private val acycSelRels: List[Relation] =
    // For each artificial constructor, keeps the selectors at argument positions of this sort: for
    // arguments (s, nat, s) with three selectors, the first and third go into the acyclicity
    // formula.
    artSelRels.toList.flatMap { case (op, rels) => op.typ.typelist.zip(rels).filter(_._1 == sort).map(_._2) }

  private val uneq = unioneq(sort, coRels, crFcts)
  private val consts = constants(coRels)
  private val construct = constructed(crFcts)
  private val functional = artCrFcts.map(artFreeFunctional).foldLeft(Formula.TRUE)(_ and _)
  private val sels = if (artSelRels.isEmpty) Formula.TRUE else selectors(artSelRels)
  private val acyc = acyclic(acycSelRels)

  if (config.kodkod.debug) printFmas

  /**
   * Parts equal to Formula.TRUE, such as functional when there are no artificial constructors, are
   * dropped.
   */
  override def dtFmas: List[Formula] = List(uneq, consts, construct, functional, sels, acyc).filterNot(_ == Formula.TRUE)

  override def printFmas: Unit = {
    println(s"\nNonfree Datatype Formulas $sort")
    println("===========================")
    printFma(uneq, s"Union ($sort)")
    printFma(consts, s"Constants ($sort)")
    printFma(construct, s"Constructor Range ($sort)")
    printFma(functional, s"Free Constructors Functional ($sort)")
    printFma(sels, s"Selectors ($sort)")
    printFma(acyc, s"Acyclic ($sort)")
  }
}
