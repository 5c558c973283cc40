package kiv.kodkod

import kiv.basic.Typeerror
import kiv.config
import kiv.expr._
import kiv.lemmabase.Lemmainfo
import kiv.lemmabase.Noethgoal
import kiv.lemmabase.Seqgoal
import kiv.prog._
import kiv.signature.defnewsig.new_xov_list
import kiv.spec.Gen
import kodkod.ast.Formula

import scala.collection.immutable.Map
import kiv.expr.FormulaPattern.Eq
import kiv.expr.FormulaPattern.Equiv
import kiv.expr.FormulaPattern.Imp
import kiv.expr.FormulaPattern.Con
import kiv.expr.FormulaPattern.Neg
import kiv.signature.globalsig._

/**
 * Creates Kodkod Formulas that are based on information from the lemma base (auxiliary axioms,
 * definitions of operators / procedures / while loops)
 * Sort and operator mapping done by the passed SymbolMapping object.
 */
case class LemmabaseTranslation(private val sMapping : SymbolMapping, private val lemmas : List[Lemmainfo],
                                private val auxOps : List[Op], private val selectors : List[Op]) {
  import LemmabaseTranslation._
  import kodkod.ast.Variable
  import kodkod.ast.Decls
  import kodkod.ast.Expression
  import Util._

  /**
   * Map that maps operations to pairs of kodkod variables and their declaration.
   * For each sort in the operator's arity a variable is created. Unless the operator is a predicate,
   * one more variable is created for the operator's value.
   */
  private val varsOpMap : Map[Op, List[(Variable, Decls)]] = varsForOpDefs(sMapping.allOps.toList)

  /**
   * For each lemma there is a pair of an operator and a formula. This operator is the top level operator
   * of the lemma's succedent formula. The formula is the kodkod formula that is equivalent to the
   * lemma.
   */
  private val lemmaPartFmas : List[(Op,Formula)] =
    (lemmas map handleLemma filterNot (_ == null)).
    filter(x => sMapping.allOps.contains(x._1)).
    filterNot(x => selectors.contains(x._1))

  /**
   * Creates a map from operators to all the lemmas with that operator as top level operator
   * of their succedent formula.
   */
  private val lemmaMap : Map[Op, List[Formula]] = {
    val t = lemmaPartFmas groupBy (_._1)
    t.view.mapValues(_ map (_._2)).toMap
  }

  /**
   * Divides the map created above in the part concerning auxiliary ops and the rest.
   */
  private val (auxOpMap : Map[Op, List[Formula]], stdOpMap : Map[Op, List[Formula]]) =
    // auxOpMap holds lemmas whose top operator is in auxOps. stdOpMap holds all others.
    lemmaMap partition (auxOps contains _._1)

  private val _auxOpFmas : List[Formula] = opFormulas(auxOpMap)
  private val _stdOpFmas : List[Formula] = opFormulas(stdOpMap)

  def auxOpFmas = _auxOpFmas
  def stdOpFmas = _stdOpFmas

  /**
   * In Kodkod built-in operations are interpreted as relations, so the axiom that states that the relation
   * is functional (has at most one result value) needs to be given explicitly.
   */
  def functionalFmas : List[Formula] = {
    val ops = sMapping.allOps
    functionalAxioms(ops)
  }

  /**
   * Axioms for the procedures transfer formula encoding.
   */
  def procFmas : List[Formula] = {
    procFormulas(sMapping.procAnyDecls)
  }

  /**
   * Axioms for the while loops transfer formula encoding.
   */
  def whileFmas : List[Formula] = {
    whileFormulas(sMapping.allWhiles)
  }

  /** Encodes each procedure as transfer formula */
  private def procFormulas(procDecls : List[Anydeclaration]) : List[Formula] = {
    val fmas = procDecls map (handleProcDecl(_))
    if (config.kodkod.debug)
      fmas foreach { pf => Util.printFma(pf._2, pf._1.toString) }
    fmas map (_._2)
  }

  private def handleProcDecl(ad : Anydeclaration): (Proc, Formula) = {
    // Redeclarations are rejected rather than translated.
    if (ad.reddeclarationp)
      throw new Typeerror(List("Reddeclaration not supported by Kodkod check."))

    val pd : Procdecl = ad.declprocdecl
    val transl = new Translation(sMapping)
    // Only operation declarations carry a precondition. Other procedures get TRUE.
    val preFma = if (ad.opdeclarationp) {
      transl.formula(ad.precondition, false)
    } else
      kodkod.ast.Formula.TRUE
    val proc = pd.proc
    val defProg = pd.abstraction.prog
    val params = sMapping.procParams(proc).asInstanceOf[List[List[Xov]]]
    val procRel = sMapping.procs(proc)

    /* TODO don't include params in the relation */
    val valueParams = params(0)
    val varParams = params(1)
    val outParams = params(2)
    // Fresh xovs for the var parameters, distinct from every parameter, hold their values after
    // the call.
    val newVarParams = new_xov_list(varParams, valueParams:::outParams:::varParams)
    // With no var parameter the equations are true.
    val varEqs = varParams.zip(newVarParams).
                 map(v => Eq(v._1, v._2)).
                 reduceLeftOption[Expr](Con(_, _)).getOrElse(bool_true)
    // Holds iff some terminating run of the body ends with the var parameters equal to the fresh
    // copies.
    val defFma = transl.formula(Dia(defProg, varEqs), false)

    // For functional procedures the old var-parameter values are left out of the tuple. The order
    // here must match the arity of procRel.
    val paramXovs = if (proc.functp) valueParams:::newVarParams:::outParams else valueParams:::varParams:::newVarParams:::outParams
    val paramVars = paramXovs map (sMapping.vars(_))
    val paramProd = paramVars.reduceLeft[Expression](_.product(_))
    val decls = transl.decls(paramXovs)
    val rgtFma = if (preFma == kodkod.ast.Formula.TRUE) defFma else preFma.and(defFma)

    /* the parameters are in the relation iff the definition formula is valid */
    (proc, ForAll(decls, paramProd in procRel iff rgtFma))
  }

  private def whileFormulas(progs : List[Prog]) : List[Formula] = {
    progs map { prog =>
      val fma = whileFormula(prog)
      if (config.kodkod.debug) Util.printFma(fma, sMapping.whiles(prog).name)
      fma
    }
  }

  /** Encodes a while loop as transfer formula */
  private def whileFormula(w : Prog) : Formula =  w match { //TODO remove as parameter, only while allowed
    case While(bxp, prog) =>
      val rel = sMapping.whiles(w)
      val op = sMapping.whileOps(w)
      val transl = new Translation(sMapping)
      val (inXovs, outXovs) = sMapping.whileVars(w)
      val inVars = inXovs map (sMapping.vars(_))
      val outVars = outXovs map (sMapping.vars(_))
      val decls = transl.decls(inXovs:::outXovs)

      val varEqs = inXovs.zip(outXovs).
                   map(v => Eq(v._1, v._2)).
                   reduceLeft[Expr](Con(_, _))
      // The loop is unfolded once as "if not bxp then skip else body; loop", so the relation is
      // defined by its own recursive equation.
      val whileDef = new If(Neg(bxp), Skip, new Comp(prog, While(bxp, prog)))
      val whileFma = transl.formula(Dia(whileDef, varEqs), false)


      // Tuple order is all in-variables then all out-variables, matching the decls above.
      val xProd = (inVars:::outVars).reduceLeft[Expression](_.product(_))
      ForAll(decls, xProd in rel iff whileFma)

    case _ =>
      throw new Typeerror(List(w + " is not a while loop."))
  }

  private def functionalAxioms(ops : List[Op]) : List[Formula] = {
    val fmas = ops map {op =>
      val fma = functionalAxiom(op, sMapping, nonfreeCrp = false)
      if (config.kodkod.debug) {
        if (fma != kodkod.ast.Formula.TRUE)
          Util.printFma(fma, "Functional Axiom: " + op.toString)
      }
      fma
    }
    // TRUE entries from predicates are dropped.
    fmas filterNot(_ == kodkod.ast.Formula.TRUE)
  }

  private def opFormulas(opMap : Map[Op, List[Formula]]) : List[Formula] = opMap.map(oFs => {
    val fma = opFormula(oFs._1, oFs._2)
    if (config.kodkod.debug)
      printFma(fma, oFs._1.toString)
    fma
  }).toList

  /**
   * Encodes the axioms for the operation as one kodkod formula.
   * The operation is equivalent to the disjunction of all axioms for the operation.
   * The arguments of the axioms are already in place in varsOpMap.
   *
   * This method is only called for Operations which have lemmas associated with it.
   */
  private def opFormula(op : Op, fmaList : List[Formula]) : Formula = {
    val (vars, decls) = varsOpMap(op).unzip
    val xyProd = vars.reduceLeft[Expression](_ product _)
    // An empty list gives TRUE, so the relation would then hold for every argument tuple.
    val orFma = if (fmaList.isEmpty) kodkod.ast.Formula.TRUE else fmaList.reduceLeft(_ or _)
    /* the expression is in the relation iff the equation is valid */
    val fmas = List(ForAll(decls.reduceLeft(_ and _), xyProd in sMapping.ops(op) iff orFma))
    fmas filterNot (_ == kodkod.ast.Formula.TRUE) reduceLeft ((x: Formula, y: Formula) => x and y)
  }

  /**
   * Handles one lemma.
   * Creates the appropriate Kodkod formula, this is only done if the left hand side of the lemma's
   * formula is an operator application.
   */
  private def handleLemma(lemma : Lemmainfo) : (Op, Formula) = {
    // null marks a skipped lemma. lemmaPartFmas filters it out.
    if (!useLemmaForAxs(lemma))
      return null
    lemma.lemmagoal match {
      case Seqgoal(sequent) if sequent != null =>
        (sequent.ant, sequent.suc) match {
          // Only sequents with exactly one succedent formula are used. Antecedent formulas become
          // preconditions.
          case (ants, List(suc)) =>
          suc match {
          // A constant on the left has no arguments.
          case Eq(lhs : Op, rgt) =>
            (lhs, translateLemma(lhs, ants, Nil, rgt, false))
          case Eq(Ap(lhs : Op, args), rgt) =>
            (lhs, translateLemma(lhs, ants, args, rgt, false))
          case Imp(pre, Eq(Ap(lhs : Op, args), rgt)) =>
            (lhs, translateLemma(lhs, pre::ants, args, rgt, false))
          case Imp(pre, Equiv(Ap(lhs : Op, args), rgt)) =>
            (lhs, translateLemma(lhs, pre::ants, args, rgt, false))
          case Equiv(Ap(lhs : Op, args), rgt) =>
            (lhs, translateLemma(lhs, ants, args, rgt, false))
          case Imp(pre, Ap(lhs : Op, args))  =>
            (lhs, translateLemma(lhs, pre::ants, args, null, false))
          case Neg(Ap(lhs : Op, args))  =>
            (lhs, translateLemma(lhs, ants, args, null, true))
          case Equiv(Neg(Ap(lhs : Op, args)), rgt) =>
            (lhs, translateLemma(lhs, ants, args, rgt, true))
          case Imp(pre, Neg(Ap(lhs : Op, args)))  =>
            (lhs, translateLemma(lhs, pre::ants, args, null, true))
          case Imp(pre, Equiv(Neg(Ap(lhs : Op, args)), rgt))  =>
            (lhs, translateLemma(lhs, pre::ants, args, rgt, true))
          case Ap(lhs : Op, args) =>
            (lhs, translateLemma(lhs, ants, args, null, false))
          case _ => null
        }
        case _ => null
      }
      case _ => null
    }
  }

  /**
   * Creates a Kodkod formula that is equivalent to the lemma.
   * Op is the top level operator of the lemma's formula.
   * negated indicates that the application of op is negated in the lemma; then FALSE
   * is added to the conjunction.
   *
   * Arguments that are variables are replaced by the operator's variables, the other
   * arguments are constrained by the argument formula (see argFormula).
   * If there are any preconditions in the sequent's antecedent, they are translated and added
   * (connected with and). The remaining free variables are quantified existentially.
   */
  private def translateLemma(op : Op, preconds: List[Expr], args : List[Expr], rgt : Expr, negated : Boolean) : Formula = {
    // Ops without a relation in the mapping contribute nothing.
    if (!sMapping.allOps.contains(op))
      return kodkod.ast.Formula.TRUE
    // The second argument tells Translation whether op is one of the auxiliary ops.
    val transl = new Translation(sMapping, auxOps contains op)
    val (vars, _) = varsOpMap(op).unzip
    // The op's argument variables must be substituted before preconditions and arguments are
    // translated, so that matching xovs translate to the op's own $x/$y variables.
    replaceVars(args, vars)

    val preFma = if (preconds.isEmpty) kodkod.ast.Formula.TRUE
                 else preconds map (transl.formula(_, false)) reduceLeft (_ and _)

    val argFma = argFormula(args, vars, transl)
    val rgtFma = {
      if (rgt != null)
        if (op.prdp) transl.formula(rgt, false)
        else vars.last.intersection(transl.term(rgt)).some() //TODO not needed?
      else
        kodkod.ast.Formula.TRUE
    }
    val decls = kivDecls(args ::: preconds, vars)
    // Undone only after kivDecls, which relies on the substitution to keep the op's variables out
    // of the existential quantifier.
    eraseVars(args)

    // A negated application adds FALSE, so this lemma adds only a false disjunct to the op's
    // defining disjunction in opFormula.
    val fmas = if (negated) List(preFma, argFma, rgtFma, kodkod.ast.Formula.FALSE).filterNot(_ == kodkod.ast.Formula.TRUE)
               else List(preFma, argFma, rgtFma).filterNot(_ == kodkod.ast.Formula.TRUE)
    ForSome(decls, if (fmas.isEmpty) kodkod.ast.Formula.TRUE else fmas.reduceLeft(_ and _))
  }

  /**
   *   Creates the first part of the Kodkod formula (see translateLemma).
   *   Looks at every argument if it is already replaced (by a variable, it is in vars in
   *   the right spot) or not. and creates an expression accordingly.
   */
  private def argFormula(args : List[Expr], vars : List[Variable], transl : Translation) : Formula = {
    val argFmas : List[Formula] = (for (i <- List.range(0, args.length)) yield {
          val arg = args(i)
          // A repeated variable argument links each position to its next occurrence, e.g. p(x, x)
          // gives $x1 ∩ $x0 nonempty. A variable with no later occurrence adds no constraint.
          if (arg.xovp) {
            val nextIndex = args.indexOf(arg, i+1)
            if (nextIndex == -1)
              kodkod.ast.Formula.TRUE
            else
              vars(nextIndex).intersection(vars(i)).some()
          } else {
            // A non-variable argument forces $xi to meet the translated term.
            vars(i).intersection(transl.term(arg)).some()
          }
        }) filterNot (_ == kodkod.ast.Formula.TRUE)
    if (argFmas.isEmpty) kodkod.ast.Formula.TRUE
    else argFmas.reduceLeft(_ and _)
  }

  /**
   * If a lemma has xovs as arguments it is ensured that these have already been replaced accordingly.
   */
  private def replaceVars(args : List[Expr], vars : List[Variable]) {
    (args zip vars) foreach {
      case (xov : Xov, v : Variable) =>
        sMapping.replaceVar(xov, v)
      case _ => ()
    }
  }

  private def eraseVars(args : List[Expr]) {
    args foreach {
      case xov : Xov => sMapping.eraseVar(xov)
      case x =>
    }
  }

  private def kivDecls(exprs : List[Expr], vars : List[Variable]) : Decls = {
    // Only free variables of the arguments and preconditions are quantified here. The op's own
    // variables are left out because opFormula binds them in the outer ForAll.
    val freeXovs = (exprs flatMap (_.free)).distinct
    Util.decls(freeXovs map (sMapping.vars(_)) filterNot (vars contains _))
  }

  /**
   * For every operator an equation will be created (axiom for the operator).
   * For predicates only the variables for the arguments are needed.
   * For other operators and constants an additional variable for the operator's value is created.
   *
   * Beware: the variables created here occupy the names for the rest of the translation.
   * Any new variable that is created thereafter must have a different name.
   * Otherwise it is considered the same.
   *
   * @param ops the operators for which the variables are created
   * @return map from operators to variables
   */
  private def varsForOpDefs(ops : List[Op]) : Map[Op, List[(Variable, Decls)]] = {

    (ops map (op => op.typ match {
      case Funtype(list, s : Sort) =>
        val xVars = List.range(0, list.length).map(i => Variable.unary("$x"+i))
        val xVarDecls = xVars map (v => (v,Util.decls(List(v))))
        val varDecls =
          // Boolean result sort means predicate, so no $y variable is created.
          if (s == bool_sort) xVarDecls
          else {
            val y = Variable.unary("$y")
            // $y is bound to exactly one atom.
            val yDecls = y oneOf Expression.UNIV
            xVarDecls :+ (y, yDecls)
          }
        (op, varDecls)
      case s : Sort => //constant
        val y = Variable.unary("$y")
        val yDecls = y oneOf Expression.UNIV
        (op, List((y, yDecls)))
      // Types that are neither function types nor sorts get no entry. The null is filtered out
      // below.
      case _ => null
    }
    ) filterNot (_ == null)).toMap
  }
}

object LemmabaseTranslation {
  /**
   * Checks if an axiom from the lemmabase is to be transfered to a kodkod formula
   */
  def useLemmaForAxs(lemma : Lemmainfo) =
    // && binds tighter than ||. An axiom is used unless flagged otherwise, and any lemma flagged
    // for Kodkod is used even if it is not an axiom.
    lemma.is_axiom && !Util.checkNoKodkodAxFlag(lemma) || Util.checkKodkodAx(lemma)

  def noethOp(lemma : Lemmainfo) : Option[Op] = lemma.lemmagoal match {
    case Noethgoal(op : Op) => Some(op)
    case _ => None
  }

  def isNoethLemma(lemma : Lemmainfo) : Boolean =
    lemma.lemmagoal match {
      case Noethgoal(_) => true
      case _ => false
    }

  def isExtensionAxiom(lemma : Lemmainfo) : Boolean = lemma.lemmagoal match {
    case Seqgoal(sequent) if sequent != null =>
      (sequent.ant, sequent.suc) match {
        // Matches an empty antecedent with one succedent (x1 = x2) <-> ..., where both xovs have
        // the same sort.
        case (Nil, List(Equiv(Eq(x1 : Xov, x2 : Xov), _))) =>
          (x1.typ, x2.typ) match {
            case (s1 : Sort, s2 : Sort) => s1 == s2
            case _ => false
          }
        case _ => false
      }
    case _ => false
  }

  def isConstructorLemma(lemma : Lemmainfo, gens : List[Gen]) : Boolean = {
    // Keyed by each generator's first sort. If two generators share that sort, the later one wins.
    val constructorMap = ((gens map (g => (g.gensortlist(0), g.genfctlist)))).toMap

    lemma.lemmagoal match {
      case Seqgoal(sequent) if sequent != null =>
        (sequent.ant, sequent.suc) match {
          case (Nil, List(Equiv(Eq(x : Xov, Ap(op : Op, exprs)), expr))) =>
            val xSort = x.typ match {
              case sort : Sort => sort
              case _ =>
                return false
            }
            val xovs = x :: exprs
            // x and the constructor's arguments must be pairwise different expressions.
            val noDups = xovs.distinct.size == xovs.size

            /* Operators in the right hand of the lemma */
            val exprOps = expr.sorts_ops_pops_of_expr._2

            val cFcts = constructorMap.getOrElse(xSort, List())
            // The op must be a constructor of x's sort and must not occur on the right-hand side.
            noDups && (cFcts contains op) && !(exprOps contains op)

          case _ => false
        }
      case _ => false
    }
  }

  /**
   * Creates an formula that expresses that the operator's relation is functional.
   */
  def functionalAxiom(op : Op, sMapping : SymbolMapping, nonfreeCrp : Boolean) : Formula = {
    import kodkod.ast.Variable
    op.typ match {
      // Predicates are plain relations, so no functionality is needed.
      case Funtype(_,`bool_sort`) => kodkod.ast.Formula.TRUE
      case Funtype(list, _ : Sort) =>
        val xVars = List.range(0, list.length).map(i => Variable.unary("$x"+i))
        val xDecls = Util.decls(xVars)
        // With nonfreeCrp the freeCrs relation is constrained instead of the op's own relation.
        val fctRel = if (nonfreeCrp) sMapping.freeCrs(op)
                     else sMapping.ops(op)
        // For two arguments this folds to x1 join (x0 join rel), i.e. the set of results for that
        // argument tuple. lone() allows at most one.
        val join = (fctRel :: xVars).reverse.reduceRight[kodkod.ast.Expression](_ join _)
        Util.ForAll(xDecls, join.lone())

      // A constant's relation may hold at most one tuple.
      case s : Sort => sMapping.ops(op).lone()
      case _ => kodkod.ast.Formula.TRUE
    }
  }
}
