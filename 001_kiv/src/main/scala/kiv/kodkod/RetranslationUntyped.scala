package kiv.kodkod

import kiv.basic.{Typeerror, Usererror}
import kiv.expr._
import kiv.spec.Gen

import scala.jdk.CollectionConverters._
import kodkod.engine.Solution
import kiv.signature.globalsig

/* helpers for retranslation */

case class RetranslationUntyped(sMapping : SymbolMapping, gens : List[Gen], solution : Solution){

  val instance = solution.instance
  val (relations,tupleMap) = (instance.relations.asScala,instance.relationTuples().asScala)
  /**
   * Fails if any constant's type is not a Sort.
   */
  val sortConsts : Map[Sort,List[Op]] = sMapping.sig.constlist.groupBy(_.typ.asInstanceOf[Sort])
  val sortConstrs : Map[Sort,List[Op]] = gens.map(g => (g.gensortlist(0).asInstanceOf[Sort],g.genfctlist)).toMap
  // only a specification with nat has it
  lazy val zeroAtom : Any = tupleMap(SymbolMapping.knat_zero).asScala.head.atom(0)

  var atomVarMap : Map[(Any,Sort),Xov] = Map.empty // associates atoms with variable symbols for untranslating quantified variables afterwards
  var usedVars = sMapping.allVars // set of variables that have already been used

  // atomVarMap is used to associate problem variables with atoms s.t. quantifications can be reinserted later on
  // provides lookup for a variable associated with an atom
  def atomVar(atom : Any, sort : Sort) : Xov = atomVarMap.getOrElse((atom,sort),newAtomVar(atom,sort))

  // creates a new variable for an atom and stores the mapping between the two
  def newAtomVar(atom : Any, sort : Sort) : Xov = {
    val List(xov) = variables.newvarsforsorts(List(sort),List(false),usedVars,usedVars)
    atomVarMap = atomVarMap + ((atom,sort) -> xov)
    // Adding the new variable keeps later fresh variables from clashing with it.
    usedVars = xov +: usedVars
    xov
  }

  def findInstances(theorem : Expr) : List[Expr] = {
    theorem.free.map(findInstance)
  }

  def findInstance(xov : Xov) : Expr = {
    val atom = findAtom(xov)
    val sort = xov.typ.asInstanceOf[Sort]
    val d = reconstruct(atom,sort)
    FormulaPattern.Eq(xov,d)
  }

  // tries to reconstruct an atom to a constant_op / constr_op (with known atom) or introduces new variable
  def reconstruct(atom : Any, sort : Sort) : Expr =
    // nat by 0 and +1, unless a data specification of its own generates the sort nat
    if (sort == globalsig.nat_sort && sortConstrs.get(sort).forall(_.contains(globalsig.nat_succ))) reconstructNat(atom)
    else
      // Order matters: a named constant is preferred over a constructor term, and a fresh variable
      // is the last resort.
      checkConstant(atom,sort).getOrElse(
      checkConstructed(atom,sort).getOrElse(
      atomVar(atom,sort)))

  // special treatment for nat atoms, because they all are relationally constructed by knat_succ
  def reconstructNat(atom : Any) : Expr = {
    if (atom == zeroAtom ) return globalsig.nat_zero
    // Every non-zero nat atom must be produced by a succ tuple; otherwise get throws.
    makeNumint(checkConstructed(atom,globalsig.nat_sort).get)
  }

  // traverses a succ-"chain" of nats to calculate its numeric value, makes numint out of it
  def makeNumint(expr : Expr) : Numint = expr match {
    case n : Numint => n
    case Ap(fct,el) if fct == globalsig.nat_succ =>
      // Each succ adds one, e.g. succ applied to a numint 2 gives 3.
      new Numint(makeNumint(el(0)).numint+1, new Sort('nat))

    case _ => throw new Typeerror(List(expr + " is not a nat-constructor-expression."))
  }

  // checks if an atom is associated with a constant (goes through the constants of needed sort and looks at their relations' Ts)
  def checkConstant(atom : Any, sort : Sort) : Option[Expr] = {
    if (sortConsts.isDefinedAt(sort)) { // are there any constants of the needed sort in the signature?
      sortConsts(sort).find(c => {
        val cRel = sMapping.ops(c)
        // a constant's relation holds at most one tuple (lone), none names no atom
        tupleMap(cRel).asScala.headOption.exists(cTuple => atom == cTuple.atom(0))
      })
    }
    else Option.empty
  }

  // check if an atom is associated with a constructed term, reconstructs if possible
  def checkConstructed(atom : Any, sort : Sort) : Option[Expr] = {
    if(!sortConstrs.isDefinedAt(sort)) return Option.empty // are there any constructors of the needed sort?
    findConstructor(atom,sortConstrs(sort)) match {
      case Some((op,args)) =>
        // the last atom in a constructor-tuple is the produced value (instance of sort)
        val argTypes = op.typ.typelist
        // The last atom of a constructor tuple is the produced value, so it is dropped; zip pairs
        // the remaining atoms with the argument sorts in order.
        val recArgs = args.dropRight(1).zip(argTypes).map(a => reconstruct(a._1,a._2.asInstanceOf[Sort])) // determine sort of each argument and try to reconstruct
        Option(new Ap(op,recArgs))

      case None => Option.empty
    }
  }

  // finds the atom associated with a variable
  def findAtom(xov : Xov) : Any = {
    val kVar = sMapping.vars(xov)
    // A variable's relation is looked up by its name prefixed with "$"; only the first tuple is
    // used.
    relations.find(_.name == "$" + kVar.name) match {
      case Some(varRel) =>
        val varTuple = tupleMap(varRel).asScala.head
        varTuple.atom(0)

      case None => throw new Usererror(List(xov + "-Relation was not found in Kodkod-Instance."))
    }
  }

  // looks for the atom in the Ts of the crs in the instance. If it can be found, the reconstruction
  // can start, else its a viable new variable
  def findConstructor(atom : Any, crs : List[Op]) : Option[(Op,List[Any])] = {
    val crTuples : List[(Op,List[Any])] = crs.flatMap(cr => {
      val crRel = sMapping.freeCrs(cr)
      val crTS = tupleMap(crRel) // all tuples associated with it
      val tuples = crTS.iterator().asScala.toList
      val atoms = tuples.map(t => 0.until(t.arity()).map(a => t.atom(a)).toList)
      atoms.map((cr,_))
    })
    // Matches only on the result atom, and the first constructor tuple found wins when several
    // produce the same atom.
    crTuples.find(crt => atom == crt._2.last)
  }

}
