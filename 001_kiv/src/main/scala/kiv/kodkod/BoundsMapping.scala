/*
 * Builds the kodkod bounds for a problem described by a SymbolMapping. Every sort shares one
 * universe of scope atoms. Construction fills private maps from relations to tuple sets, and later
 * maps read earlier ones: the op, selector and size maps all look up sort tuple sets in _sorts.
 * All maps are then registered with a single Bounds object. Callers read the result through
 * bounds, universe and the tuples accessors.
 */
package kiv.kodkod

import kiv.basic.Typeerror
import kiv.expr.{Op, Funtype, Sort}
import kiv.prog.Proc
import kiv.signature.globalsig
import kodkod.ast.Relation
import kodkod.instance.{Bounds, Universe}
import kiv.kodkod.SymbolMapping.{knat_zero}

/**
 * Provides mappings from the relations of a {@link SymbolMapping} to {@link TupleSet tupleset}s,
 * which, together, define the bounds of the kodkod problem.
 * 
 */
case class BoundsMapping(mapping: SymbolMapping, scope: Int) {

  /**
   * Each sort yields the same names a0 to a(scope-1), so distinct collapses them. With scope 3 the
   * universe is a0, a1, a2, however many sorts exist.
   */
  private val _universe = new Universe(mapping.sig.sortlist.flatMap(sortAtoms).distinct.toArray:_*)
  private val _factory = _universe.factory
  /**
   * These vals must stay in this order: each later map reads _factory or _sorts, which would still
   * be null if declared after them.
   */
  private val _sorts = mapping.allSorts.map(sortTuples).toMap
  private val _ops = mapping.allOps.map(opTuples).toMap
  private val _crRanges = mapping.allCrRanges.map(crRangeTuples).toMap
  private val _artSels = mapping.allArtSelCrs.flatMap(selTuples).toMap
  private val _genSizes = mapping.genSorts.map(sizeTuples).toMap
  private val _artFreeCrs = mapping.allNonfreeCrs.map(artCrTuples).toMap
  private val _procs = mapping.allProcs.map(procTuples).toMap
  private val _bounds = new Bounds(_universe)

  // Sorts get exact bounds, so each sort contains every atom. All other relations get upper bounds
  // only.
  _sorts.foreach{case (s,t)=>_bounds.boundExactly(s,t)}
  _ops.foreach{case (o,t)=>_bounds.bound(o,t)}
  _crRanges.foreach{case (g,t)=>_bounds.bound(g,t)}
  _artSels.foreach{case (a,t)=>_bounds.bound(a,t)}
  _genSizes.foreach{case (s,t)=>_bounds.bound(s,t)}
  _artFreeCrs.foreach{case (c,t)=>_bounds.bound(c,t)}
  _procs.foreach{case (p,t)=>_bounds.bound(p,t)}
  // the zero of nat, where the specification has nat
  if (mapping.allSorts.contains(globalsig.nat_sort)) bounds.bound(knat_zero,tuplesNatZero)
  
  
  def bounds = _bounds
  def universe = _universe
  def tuples(r : Relation) = (_sorts++_ops)(r)
  
  /**
   * Zero's upper bound is the whole nat sort set.
   */
  def tuplesNatZero = _sorts{mapping.sorts(globalsig.nat_sort)}
  def tuplesCrRanges(r:Relation) = _crRanges(r)
  def tuplesSel(r:Relation) = _artSels(r)
  def tuplesSize(r:Relation) = _genSizes(r)

  // maps a sort to the atoms (a0,...,a(scope-1))
  private def sortAtoms(sort : Sort) : IndexedSeq[String] = (0 until scope) map (i => "a"+i)

  private def sortTuples(sort : Sort) : (Relation,kodkod.instance.TupleSet) = (mapping.sorts(sort),
    _factory.setOf(sortAtoms(sort).toArray:_*))

  /**
   * A constant is unary over its sort. A predicate is the product of its argument sorts. A
   * function appends the result sort, so f: s1×s2→s3 with scope 2 allows 8 tuples.
   */
  private def opTuples(op: Op) : (Relation,kodkod.instance.TupleSet) = op match {
    //a constant
    case op @ Op(_, sort : Sort, _, _) => (mapping.ops(op), _sorts{mapping.sorts(sort)})
    //a predicate
    case op @ Op(_,Funtype(ts,s),_,_) if(globalsig.bool_sort == s && ts.forall(_.sortp))
       => (mapping.ops(op), ts.map(s => _sorts{mapping.sorts(s.asInstanceOf[Sort])}).reduceLeft(_ product _))

    //a function
    case op @ Op(_,Funtype(ts,s : Sort),_,_) if(ts.forall(_.sortp))
       => (mapping.ops(op), (ts :+ s).map(s => _sorts{mapping.sorts(s.asInstanceOf[Sort])}).reduceLeft(_ product _))
    case _ => throw new Typeerror(List(op + " is no constant, predicate or function."))
  }

  private def crRangeTuples(op: Op) : (Relation, kodkod.instance.TupleSet) = 
    (mapping.crRanges(op), _sorts{mapping.sorts(op.typ.typ.asInstanceOf[Sort])})

  /**
   * Pairs each selector relation with its argument type and bounds it by result sort × argument
   * sort.
   */
  private def selTuples(op:Op) = mapping.artSels(op).zip(op.typ.typelist) map
    {t : (Relation,kiv.expr.Type) =>
    (t._1, _sorts{mapping.sorts(op.typ.typ.asInstanceOf[Sort])}.product(_sorts{mapping.sorts(t._2.asInstanceOf[Sort])}))}

  /**
   * Reuses the op's own bound for its free constructor relation.
   */
  private def artCrTuples(op: Op) : (Relation,kodkod.instance.TupleSet)=(mapping.freeCrs(op), opTuples(op)._2)

  /**
   * Bounds the size relation by sort × nat.
   */
  private def sizeTuples(sort : Sort) = (mapping.genSizes(sort), tuples(mapping.sorts(sort)).product(tuples(mapping.sorts(Sort('nat)))))

  private def procTuples(proc : Proc) = opTuples(mapping.procOps(proc))
}
