package kiv.kodkod

import kiv.basic.Typeerror
import kiv.config.kodkod.debug
import kiv.expr.Op
import kiv.signature.globalsig
import kiv.spec.Alldatasortdef
import kodkod.ast.{Formula, Relation}

case class FreeDatatype(override val sMapping: SymbolMapping, sortDef: Alldatasortdef,
                        noethOp: Option[Op], closurep: Boolean) extends GenDatatype {
  private val sort = sortDef.sort

  /**
   * Keeps only function constructors, pairing each with its selectors after mapping them through
   * sMapping.selOp.
   */
  private val crSels: List[(Op, List[Op])] = sortDef.constructordeflist.filter(c => c.constrdefp ||
    c.constrprddefp).map(c =>
    (c.constructorfct, c.selectorlist.map(s => sMapping.selOp(s.selectorfct))))
  private val crFct_selRels: Map[Op, List[Relation]] =
    crSels.map({case (op, ops) => op -> ops.map(sMapping.ops)}).toMap
  private val (crFcts, selOps) = crSels.unzip
  //FIXME no selectors when closurep?
  private val acycSelRels: List[Relation] = selOps.flatten.filter(_.typ.typ == sort).map(sMapping.ops)
  private val coRels: List[Relation] = constConstrs

  private val uneq: Formula = unioneq(sort, coRels, crFcts)
  private val acyc: Formula = acyclic(acycSelRels)
  private val consts: Formula = constants(coRels)
  private val disj:Formula =  disjoint(crFcts, coRels)
  private val inject: Formula = injective(crFct_selRels)
  /**
   * Without a noetherian operation this constraint is TRUE and is later dropped from dtFmas.
   */
  private val noet: Formula = if(noethOp.isEmpty) Formula.TRUE else noeth(sort, noethOp.get, acycSelRels)
  private val construct: Formula = constructed(crFcts)
  private val sels: Formula = selectors(crFct_selRels)
  //closure
  private val size: Formula = if(closurep) crSize(sort, crFcts, coRels, acycSelRels) else Formula.TRUE
  private val close: Formula = if(closurep) closure(sort, crFcts) else Formula.TRUE

  // Must come after all formula vals above, since printFmas reads them and earlier fields would
  // still be uninitialised.
  if (debug) printFmas

  /**
   * Entries equal to Formula.TRUE, such as the closure formulas when closurep is false, are
   * removed, so only active constraints are returned.
   */
  override def dtFmas = List(sels, uneq, acyc, consts, disj, inject, noet, construct, sels, size, close).filterNot(_ == Formula.TRUE)

  /**
   * Collects the constant constructors as relations; it reads only sortDef and sMapping, so
   * calling it during field initialisation is fine.
   */
  private def constConstrs: List[Relation] = {
    val coCrExprs = sortDef.constructordeflist.filter(c => c.cconstrdefp || c.cconstrprddefp).
      map(c => c.constructorconst)
    coCrExprs map {
      case co: Op => sMapping.ops(co)
      // The backticks match the global natural-number zero by equality and map it to the fixed
      // relation knat_zero.
      case `globalsig`.nat_zero => SymbolMapping.knat_zero
      // Any other constant constructor stops construction with a Typeerror.
      case x => throw new Typeerror(List(s"$x is not an op or 0."))
    }

  }

  override def printFmas: Unit = {
    println(s"\nDatatype Formulas $sort")
    println("===========================")
    Util.printFma(uneq, s"Union ($sort)")
    Util.printFma(acyc, s"Acyclic ($sort)")
    Util.printFma(consts, s"Constants ($sort)")
    Util.printFma(disj, s"Disjoint ($sort)")
    Util.printFma(inject, s"Injective ($sort)")
    Util.printFma(noet, s"Noeth ($sort)")
    Util.printFma(construct, s"Constructor Range ($sort)")
    Util.printFma(sels, s"Selectors ($sort)")
    Util.printFma(size, s"Construction Size ($sort)")
    Util.printFma(close, s"Closure ($sort)")
  }
}
