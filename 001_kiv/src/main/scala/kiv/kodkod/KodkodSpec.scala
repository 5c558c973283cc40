/*
 * Builds the Kodkod formulas that encode a specification: datatype axioms, helper-operation
 * definitions, extension axioms, constructor lemmas for non-free generated sorts, and the
 * remaining lemmas. All work runs eagerly when a KodkodSpec is constructed. Scala initializes vals
 * in declaration order, so each val may only read vals declared above it. specFmas then joins the
 * results into one list.
 */
package kiv.kodkod

import kiv.config
import kiv.expr.{Expr, Funtype, Op, Sort}
import kiv.lemmabase.Lemmainfo
import kiv.spec.{Alldatasortdef,Gen}
import kodkod.ast.Formula

case class KodkodSpec(private val sMapping : SymbolMapping, val dataDefs : List[Alldatasortdef],
                           val gens : List[Gen], private val lemmas : List[Lemmainfo],
                      private val freeClosureSorts : List[Sort]) {

  /*Noetherian orderings, keyed by the sort of their first argument*/
  private val noethLemmas = lemmas.filter(lemma => LemmabaseTranslation.isNoethLemma(lemma));
  /**
   * Keyed by the first argument sort of each ordering's function type; if two lemmas share a sort,
   * toMap keeps the later one.
   */
  private val noethMap : Map[Sort, Option[Op]] =
   noethLemmas.map(l =>
     {
       val noethOp = l.lemmagoal.goalnoeth;
       noethOp.typ match {
         case Funtype(typelist, _) => (typelist.head.asInstanceOf[Sort], Option(noethOp))
       }
     }).toMap

  /*Datatypes*/
  private val dataDefSorts = dataDefs.map(x => x.sort)
  /**
   * Free generators whose sort already has a data definition are left out here, so freeDts alone
   * encodes that sort.
   */
  private val simpleFreeGens = gens.filter(g => g.freep && !dataDefSorts.contains(g.gensortlist(0)))
  private val freeDts =
    dataDefs.map(dataDef => createFreeDt(dataDef))
  private val simpleFreeDts = simpleFreeGens.map(g => new SimpleFreeDatatype(sMapping, g))
  private val nonfreeDts = gens.filterNot(x => x.freep).map(g => new NonfreeDatatype(sMapping, g))

  /*Extension Axiom*/
  private val extLemmas = lemmas.filter(lemma => LemmabaseTranslation.isExtensionAxiom(lemma));
  private val extExprs : List[Expr] = extLemmas.map(l => Util.getExprFromLemma(l))

  /**
   * Element _2 of the triple holds the operations; distinct lets an operation shared by several
   * axioms be handed to the lemma translation once.
   */
  private val auxOps = extExprs.flatMap(x => x.sorts_ops_pops_of_expr()._2).distinct //Hilfsprädikate im Extension Axiom

  /*Other lemmas translation*/
  private val selectorOps = dataDefs.flatMap(dataDef => getSelectorOps(dataDef))
  private val lbTrans =
    new LemmabaseTranslation(sMapping, lemmas, auxOps, selectorOps);
  /*aux Op Definitions*/
  private val auxOpFmas = lbTrans.auxOpFmas
  private val extFmas = extExprs.map(x => new Translation(sMapping, false, true).ext(x))
  /**
   * Only non-free generators are passed, so constructor lemmas are recognized just for those
   * sorts.
   */
  private val crLemmas = lemmas.filter(l => LemmabaseTranslation.isConstructorLemma(l, gens.filterNot(x => x.freep)))
  private val crFmas = crLemmas.map(l => new Translation(sMapping).extRec(Util.getExprFromLemma(l)))
  private val opFmas = lbTrans.stdOpFmas //translation of other lemmas
  private val dtFmas = (freeDts:::simpleFreeDts:::nonfreeDts).flatMap(x => x.dtFmas)

   if (config.kodkod.debug == true)
   {   extFmas.foreach(x => Util.printFma(x, "Extension"))
       crFmas.foreach(x => Util.printFma(x, "Nonfree Constructor-Def"))
   }

  def specFmas : List[Formula]  = dtFmas:::auxOpFmas:::extFmas:::crFmas:::opFmas

  private def createFreeDt(dataDef : Alldatasortdef) =
  {
    val closurep = freeClosureSorts.contains(dataDef.sort)
    // A sort with no ordering lemma gets None.
    new FreeDatatype(sMapping, dataDef, noethMap.getOrElse(dataDef.sort, None), closurep)
  }

  private def getSelectorOps(dataDef : Alldatasortdef) =
    dataDef.constructordeflist.flatMap(x => x.selectorlist.map(s => sMapping.selOp(s.selectorfct)))
}
