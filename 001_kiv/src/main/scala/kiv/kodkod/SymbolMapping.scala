package kiv.kodkod

import kiv.basic.Typeerror
import kiv.expr._
import kiv.prog._
import kiv.spec.Spec
import kiv.signature.globalsig._
import kodkod.ast.{Relation, Variable}

import scala.collection.mutable

/**
 * This class encapsulates all symbol mappings between FOL and Kodkod and represents the 'context'
 * during the translation.
 */
case class SymbolMapping(spec: Spec) {
  /**
   * Various getters for mappings.
   */
  def sig = spec.specsignature

  def gens = spec.specgens

  def procAnyDecls = spec.specdecls.filterNot(_.reddeclarationp)

  def ops(op: Op) = _ops(op)

  /**
   * Variables are created lazily and cached, so the same Xov yields the same Variable until
   * replaceVar or eraseVar changes it.
   */
  def vars(xov: Xov) = _vars.getOrElseUpdate(xov, Variable.unary(xov.xovstring))

  def sorts(sort: Sort) = _sorts(sort)

  def crRanges(op: Op) = _crRanges(op)

  def artSels(op: Op) = _artSels(op)

  def freeCrs(op: Op) = _artCrs.getOrElse(op, _ops(op))

  /**
   * Returns null for sorts that are not generated, so callers must check.
   */
  def genSizes(sort: Sort) = _genSizes.getOrElse(sort, null)

  def procs(proc: Proc) = _procs(proc)

  def procOps(proc: Proc) = _procOps(proc)

  def procParams(proc: Proc) = _procParams(proc)

  def ops(rel: Relation) = _revOps(rel)

  def sorts(rel: Relation) = _revSorts(rel)

  def allSorts = _sorts.keys.toList

  def genSorts = _genSorts

  def allOps = _ops.keys.toList

  /**
   * Merges the variables created so far with the signature variables, dropping duplicates.
   */
  def allVars = (_vars.keys.toList:::sig.varlist).distinct

  def allCrRanges = _crRanges.keys

  def allNonfreeCrs = _artCrs.keys

  def allArtSelCrs = nonfreeConstrs

  def allProcs = _procs.keys.toList

  def allWhiles = _whiles.keys.toList

  def replaceVar(xov: Xov, v: Variable) = _vars += (xov -> v)

  def eraseVar(xov: Xov) = _vars -= xov

  /**
   * The while op is added to _ops after construction but is not in the reverse map _revOps, which
   * is built once, so ops(rel) cannot resolve while relations.
   */
  def addWhile(prog: Prog, inVars: List[Xov], outVars: List[Xov]) = {
    val op = whileOp(inVars:::outVars)
    val rel = whileRel(op)
    _whiles += (prog -> rel)
    _whileOps += (prog -> op)
    _whileVars += (prog -> (inVars, outVars))
    _ops += (op -> rel)
  }

  /**
   * The operation of a selector. A partial one (a POp, which the signature doesn't hold) becomes a
   * function with its relation, empty where the selector is undefined.
   */
  def selOp(sel: Expr): Op = sel match {
    case p: POp =>
      val op = Op(p.popsym, p.typ, p.prioint, p.rwsyms)
      if (!_ops.contains(op)) _ops += fctRel(op)
      op
    case op: Op => op
  }

  def whiles(prog: Prog) = _whiles(prog)
  def whileOps(prog: Prog) = _whileOps(prog)
  def whileVars(prog: Prog) = _whileVars(prog)

  /**
   * Static mappings.
   */
  /* Constants are mapped to unary relations. */
  private def constRel(op: Op): (Op, Relation) = (op, Relation.unary(op.opstring))

  /* Predicates are mapped to relations (n-ary relations if the arity is > 1). The resulting
  relation must only contain a single atom (true) if the represented predicate is true. It must
  otherwise be empty. */
  private def predRel(op: Op): (Op, Relation) = (op, Relation.nary(op.opstring, op.typ.typelist.length))

  /* Functions are mapped to n-ary relations. Given the function mapping f -> [[f]] and given
  f: T_1 x ... x T_n -> T_res. Then [[f]] must be an (n+1)-ary relation and for all x_res in T_res,
  x_1 in T_1, ..., x_n in T_n, it must hold that (x_1, ..., x_n, x_res) in [[f]] if f(x_1, ..., x_n)
  = x_res. */
  private def fctRel(op: Op): (Op, Relation) = (op, Relation.nary(op.opstring, op.typ.typelist.length + 1))

  /* Variables are mapped to unary Kodkod variables. */
  private def kVar(xov: Xov) = Variable.unary(xov.xovstring)

  /* Sorts are mapped to unary relations. */
  private def sortRel(sort: Sort): (Sort, Relation) = (sort, Relation.unary(sort.sortstring))

  /* Constructors are mapped to unary relations. */
  private def crRangeRel(op: Op): (Op, Relation) = (op, Relation.unary(op.opstring))

  /* Generate relations describing the size of the generate part of generated sorts i.e. all elements
  that are not created by a free constructor. */
  private def genSizeRel(sort: Sort): (Sort, Relation) = (sort, Relation.binary(sort.sortstring+"Size"))

  /* Selectors are mapped to binary relations, one per argument of the constructor. */
  private def selRels(op: Op): (Op, List[Relation]) =
    (op, (1 to op.typ.typelist.length).toList.map(i => Relation.binary(op.opstring+"S"+i)))

  /* Constructors belonging to non-free generated types are mapped to (n+1)-ary relations in order to
  describe also the values of the selectors. */
  private def artCrRel(op: Op): (Op, Relation) =
    (op, Relation.nary(op.opstring +"@free", op.typ.typelist.length + 1))

  /* Helperfunctions for selecting a subset of constructors. */
  private def constructors = gens.flatMap(_.genfctlist)
  private def nonfreeConstrs = gens.filterNot(_.freep).flatMap(_.genfctlist)

  /* Initialization. */
  private val _whiles: mutable.Map[Prog, Relation] = mutable.Map()
  private val _whileOps: mutable.Map[Prog, Op] = mutable.Map()
  private val _whileVars: mutable.Map[Prog, (List[Xov], List[Xov])] = mutable.Map()

  private var whileIndex = 0
  /**
   * The counter gives each while op a unique name within this mapping (while0, while1, ...); the
   * arity is the number of in plus out variables, e.g. 2 in and 1 out give a ternary relation.
   */
  private def whileOp(vars: List[Xov]) = {
    val typelist = vars.map(_.typ)
    val op = Op(Symbol("while"+whileIndex), Funtype(typelist, bool_sort), 0, Nil)
    whileIndex+=1
    op
  }
  private def whileRel(op: Op) = Relation.nary(op.opstring, op.typ.typelist.length)

  private def consts = sig.constlist.map(constRel)
  private def preds = sig.prdlist.map(predRel)
  private def fcts = sig.fctlist.map(fctRel)
  private def procOps = allProcs.map(p => (_procOps(p), _procs(p)))

  /**
   * Declaration order matters here: procOp reads _procParams, so _procParams must be initialized
   * first, and _procs must exist before _ops, whose procOps entries read both maps; reordering
   * would hit uninitialized fields.
   */
  private val _procParams: Map[Proc, List[List[Expr]]] = procAnyDecls.map(prParams).toMap
  private val _procOps: Map[Proc, Op] = procAnyDecls.map(procOp).toMap
  private val _procs: Map[Proc, Relation] = _procOps.map(po => procRel(po._1, po._2))

  private val _ops: mutable.Map[Op, Relation] = 
    mutable.Map[Op, Relation]() ++= (consts ++ preds ++ fcts ++ procOps)

  private val _vars: mutable.Map[Xov, Variable] = mutable.Map()

  private val _sorts: Map[Sort, Relation] = sig.sortlist.map(sortRel).toMap

  private val _crRanges: Map[Op, Relation] = constructors.map(crRangeRel).toMap
  private val _artCrs: Map[Op, Relation] =
    // Constructors accepted by Util.isRootConstructor get no @free relation.
    nonfreeConstrs.filterNot(Util.isRootConstructor(_, constructors)).map(artCrRel).toMap
  private val _artSels: Map[Op, List[Relation]] = nonfreeConstrs.map(selRels).toMap

  private val _genSorts = gens.flatMap(_.gensortlist).collect { case s: Sort => s }
  private val _genSizes = _genSorts.map(genSizeRel).toMap

  /* Create reverse mappings. */
  private val _revOps: mutable.Map[Relation, Op] =
    (_ops ++ _artCrs).map(_.swap)

  private val _revSorts: Map[Relation, Sort] =
    _sorts.map(_.swap)

  /**
   * Procedure declarations. Redundant declarations are not supported.
   */
  private def procOp(ad: Anydeclaration) = {
    ad match {
      case rd: Reddeclaration =>
        throw new Typeerror(List("Reddeclaration not supported by Kodkod check."))
      case _ =>
        val proc = ad.declprocdecl.proc
        // Relies on prParams always yielding exactly three lists: value, var and out parameters.
        val List(valueps, varps, outps) = _procParams(proc)
        // Var parameters appear twice for procedures, as input and output values. For example, 1
        // value, 2 var and 1 out parameter give arity 6 for a procedure but 4 for a function.
        val typelist = (if (proc.functp)
          valueps:::varps:::outps
        else // procedure call
          valueps:::varps:::varps:::outps
          ).map(_.typ)
        val op = Op(proc.procsym, Funtype(typelist, bool_sort), 0, Nil)
        (proc, op)
    }
  }
  private def procRel(proc: Proc, procOp: Op) =
    (proc, Relation.nary(proc.procsym.name, procOp.typ.typelist.length))

  private def prParams(ad: Anydeclaration) = {
    ad match {
      case rd: Reddeclaration =>
        throw new Typeerror(List("Reddeclaration not supported by Kodkod check."))
      case _ =>
        val pd = ad.declprocdecl
        val fpl = pd.abstraction.fpl
        val params = List(fpl.xfvalueparams,
          fpl.xfvarparams,
          fpl.foutparams)
        (pd.proc, params)
    }
  }
}

object SymbolMapping {
  /**
   * Additional helpers.
   */
  val knat_zero = Relation.unary("0")
}
