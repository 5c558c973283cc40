/*
 * Builds Kodkod formulas that axiomatize a datatype sort over the relations that sMapping assigns
 * to its constructors, constants and selectors. Subclasses supply the mapping and combine these
 * protected builders in dtFmas. Each builder yields one conjunction, and several return
 * Formula.TRUE on empty input so that results can be conjoined freely. Size formulas tie values to
 * naturals through sMapping.genSizes.
 */
package kiv.kodkod

import kiv.expr._
import kiv.signature._

import kodkod.ast._

abstract class GenDatatype() {
  val sMapping: SymbolMapping
  def dtFmas: List[Formula]
  def printFmas: Unit

  protected def unioneq(s: Sort, coRels: List[Relation], crFcts: List[Op]): Formula =
    // At least one constant or constructor is needed, because reduceLeft requires an element.
    Expression.UNIV.eq(coRels.++(crFcts.map(sMapping.crRanges)).reduceLeft[Expression](_.union(_)))

  protected def acyclic(acycSelRels: List[Relation]): Formula =
    if(acycSelRels.isEmpty)
      Formula.TRUE
    else
      // The transitive closure of all selectors must not meet identity, so no value can reach
      // itself by selecting, such as a list whose tail is itself.
      acycSelRels.reduceLeft[Expression](_.union(_)).closure().intersection(Expression.IDEN).no()

  protected def constants(coRels: List[Relation]): Formula =
    if(coRels.isEmpty)
      Formula.TRUE
    else
      coRels.map(_.one()).reduceLeft (_.and(_))

  protected def disjoint(crFcts: List[Op], coRels: List[Relation]): Formula = {
    val rels = coRels.++(crFcts.map(sMapping.crRanges))

    if(rels.size < 2)
      Formula.TRUE
    else
      // For three relations, combinations(2) yields three pairs, and each pair must not intersect.
      rels.combinations(2).map(crRs => crRs(0).intersection(crRs(1)).no()).reduceLeft(_.and(_))
  }

  protected def injective(crFct_selRels: Map[Op, List[Relation]]): Formula = {
    if(crFct_selRels.isEmpty)
      Formula.TRUE
    else
      crFct_selRels.map({ case (cr, selRels) =>
        val x = Variable.unary("$x")

        // Every value in a constructor's range has exactly one image under each of its selectors.
        Util.ForAll(x.oneOf(sMapping.crRanges(cr)), selRels.map(sel => x.join(sel).one()).reduceLeft(_.and(_)))
      }).reduceLeft(_.and(_))
  }

  protected def noeth(s: Sort, noethOp: Op, acycSelRels: List[Relation]): Formula = {
    val (x1, x2) = (Variable.unary("$x1"), Variable.unary("$x2"))

    // noethOp holds for (x1, x2) exactly when x1 is reached from x2 by one or more selector steps;
    // acycSelRels must be non-empty.
    Util.ForAll(Util.decls(List(x1, x2)), x1.product(x2).in(sMapping.ops(noethOp)).iff(
      x2.product(x1).in(acycSelRels.reduceLeft[Expression](_.union(_)).closure())))
  }

  protected def constructed(crFcts: List[Op]): Formula = {
    if(crFcts.isEmpty)
      Formula.TRUE
    else
    crFcts.map({ case cr@Op(_, Funtype(funArgSorts, _), _, _) =>
      // A free relation has one column per argument plus the result, so for a binary constructor
      // column 2 (0-based) is the range.
      sMapping.crRanges(cr).eq(sMapping.freeCrs(cr).project(IntConstant.constant(funArgSorts.length)))
    }).reduceLeft(_.and(_))
  }

  protected def artFreeFunctional(crOp: Op): Formula = LemmabaseTranslation.functionalAxiom(crOp, sMapping, true)

  protected def selectors(crFct_selRels: Map[Op, List[Relation]]): Formula = {
    if(crFct_selRels.isEmpty)
      Formula.TRUE
    else
    crFct_selRels.map({ case (op@Op(_, Funtype(funArgSorts, resSort: Sort), _, _), selRels) =>
      val y = Variable.unary("$y")
      // There is one variable per argument, $x0 to $x(n-1), and y is the constructed value.
      val xVars = List.range(0, funArgSorts.length).map(i => Variable.unary("$x" + i))
      val (decls, xyProd) =
        (Util.decls(xVars :+ y), xVars.reduceLeft[Expression](_.product(_)).product(y))

      // The i-th argument is paired with the i-th selector, which maps y to that argument.
      val selFma = (for ((x, sRel) <- xVars.zip(selRels)) yield y.product(x).in(sRel)).reduceLeft(_.and(_))

      // A tuple is in the free constructor relation iff every selector agrees with it.
      Util.ForAll(decls, xyProd.in(sMapping.freeCrs(op)).iff(selFma))
    }).reduceLeft(_.and(_))
  }

  protected def crSize(s: Sort, crFcts: List[Op], coRels: List[Relation],
                       acycSelRels: List[Relation]): Formula = {
    if(acycSelRels.isEmpty) {
      Formula.TRUE
    } else {
      val rootCrOps = crFcts.filter(Util.isRootConstructor)
      val rootCrRels = rootCrOps.map(sMapping.crRanges) ++ coRels
      val (succRel, natRel, sortRel, zeroRel, sizeRel) =
        (sMapping.ops(globalsig.nat_succ), sMapping.sorts(globalsig.nat_sort), sMapping.sorts(s),
          SymbolMapping.knat_zero, sMapping.genSizes(s))
      val (x, x1, n, n1) =
        (Variable.unary("$x"), Variable.unary("$x1"), Variable.unary("$n"), Variable.unary("$n1"))

      val allDecls = Util.decls(List(x, n))
      val exDecls = Util.decls(List(x1, n1))

      val rootCase = x.in(rootCrRels.reduceLeft[Expression](_.union(_))).and(n.in(zeroRel))
      // Any other value has size n1+1, where n1 is the size of some direct selector child.
      val elseCase = ((x1.product(n1).in(sizeRel).and(n1.join(succRel).eq(n)))
        .and(x1.in(x.join(acycSelRels.reduceLeft[Expression](_.union(_))))))

      // Every atom has exactly one size.
      val functional = Util.ForAll(x.oneOf(Expression.UNIV), x.join(sizeRel).one())

      (functional.and(Util.ForAll(allDecls, (x.product(n).in(sizeRel)).iff(rootCase.or(Util.ForSome(exDecls, elseCase)))))) }
  }

  protected def closure(s: Sort, crFcts: List[Op]): Formula = {
    val (sortRel, sizeRel, lessRel) =
      (sMapping.sorts(s), sMapping.genSizes(s), sMapping.ops(globalsig.nat_less))

    val (x, z) = (Variable.unary("$x"), Variable.unary("$z"))
    val zDecl = z.oneOf(Expression.UNIV)

    // a non-root constructor defined at x is also defined at every z of smaller size
    val fmas = crFcts.filterNot(Util.isRootConstructor).map({ case cr@Op(_, Funtype(funArgSorts, resSort: Sort), _, _) =>
      val crRel = sMapping.ops(cr)

      // Arguments of the result sort all share x, and the others get fresh names $a1, $a2 and so
      // on; for cons(elem, list) this gives [$a1, x].
      var i = 0
      val varsAnt = funArgSorts.map(argSrt => if(argSrt != resSort) {
        i += 1
        Variable.unary(s"$$a$i")
      } else x)

      var varsSuc = varsAnt.map(v => if(v != x) v else z)
      val (decls, ant, suc) =
        (Util.decls(varsAnt), (List(crRel) ++ varsAnt).reverse.reduceRight[Expression](_.join(_)).some(),
          Util.ForAll(zDecl, (z.join(sizeRel).product(x.join(sizeRel))).in(lessRel).implies(
            (List(crRel) ++ varsSuc).reverse.reduceRight[Expression](_.join(_)).some())))

      Util.ForAll(decls, ant.implies(suc))
    })

    // With only root constructors, nothing is constrained.
    if(fmas.isEmpty)
      Formula.TRUE
    else
      fmas.reduceLeft(_.and(_))
  }
}
