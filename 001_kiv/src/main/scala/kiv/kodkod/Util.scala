package kiv.kodkod

import kiv.basic.Typeerror
import kiv.expr.{Expr, Funtype, Op, Sort}
import kiv.expr.FormulaPattern.{Con, Imp, Neg}
import kiv.lemmabase.{Lemmainfo, Seqgoal}
import kodkod.ast.{Decls, Formula, Relation, Variable}
import kodkod.engine.Solution

import scala.jdk.CollectionConverters._

object Util {
  def checkNoKodkodAxFlag(l: Lemmainfo) : Boolean = {
    val features = l.simpfeatures
    val flag = "nokodkodax"
    features contains flag
  }

  def checkKodkodAxStrongFlag(l: Lemmainfo) : Boolean = {
    val features = l.simpfeatures
    val flag = "kodkodaxstrong"
    features contains flag
  }

  def checkKodkodAxWeakFlag(l: Lemmainfo) : Boolean = {
    val features = l.simpfeatures
    val flag = "kodkodaxweak"
    features contains flag
  }

  def checkKodkodAx(l: Lemmainfo) : Boolean = {
    val features = l.simpfeatures
    val flag = "kodkodax"
    features contains flag
  }

  def getExprFromLemma(l: Lemmainfo) : Expr =
    l.lemmagoal match {
      case sg: Seqgoal =>
        val seq = sg.goalseq
        // An empty antecedent gives null, so only the succedent is returned. An empty succedent
        // gives the negated antecedent; if both are empty, reduceLeft throws.
        // Example: ant [a, b], suc [c] gives Imp(Con(a, b), c).
        val nant :Expr = if(seq.ant.fmalist1.isEmpty) null else seq.ant.fmalist1 reduceLeft (Con(_, _))
        val nsuc :Expr = if(seq.suc.fmalist1.isEmpty && nant != null) null else seq.suc.fmalist1 reduceLeft (Con(_, _))
        if(nant != null)
          if(nsuc != null) Imp(nant, nsuc) else Neg(nant)
        else
          nsuc
      case x => throw new Typeerror(List(x + " is no seqgoal."))
    }

  //this method creates a constructor-Map which is needed for a recursive datatype.
  //constrs: List of all constructors
  //opMap: constructor-mapping
  //nonfreeConstrMap: mapping of non-root constructors
  //returns: map ( c | (m(c), null)) if c is no non-root constructor or map ( c | (m(c), nr(c)))
  def createConstrMap(constrs: List[Op], opMap: Map[Op, Relation], nonfreeConstrMap: Map[Op, Relation]): Map[Op, (Relation, Relation)] = {
    // Root constructors get null as their second relation. A constructor missing from opMap
    // throws.
    val list = constrs.map((c) =>
      if(nonfreeConstrMap.contains(c))
        (c, (opMap(c), nonfreeConstrMap(c)))
      else
        (c, (opMap(c), null)))

    list.toMap
  }

  //checks if op is a root constructor (false if op is not in constructors)
  def isRootConstructor(op: Op, constructors: List[Op]): Boolean = {
    if(!constructors.contains(op))
      false
    else
    op.typ match {
      // Non-root means the result sort is also an argument sort, as in cons: elem × list → list.
      case Funtype (ts, t2) => if(ts.contains(t2))  //prüfe auf cs: a -> b -> a
        false
      else
        true
      case Sort (_) => true
      case _ => throw new Typeerror(List("No Constructor-Op."  ))
    }
  }

  //checks if op is a root constructor.
  def isRootConstructor(op: Op): Boolean =
    // Unlike the overload above, there is no membership check, and a type that is neither Funtype
    // nor Sort raises a MatchError.
    op.typ match {
      case Funtype (ts, t2 ) => if(ts.contains(t2))  //prüfe auf cs: a -> b -> a
        false
      else
        true
      case Sort (_) => true
    }

  def printInstance(solution: Solution) {
    val instance = solution.instance
    if(instance != null){
      println("\nInstance found:\n================")
      instance.relations.asScala foreach ((r) => {
        println(r + " = " + solution.instance.tuples (r) )
      })
    }
  }

  def printFma(fma : Formula, name : String){
    val line = name map ((c) => '-')
    println("\n" + name + "\n" + line)
    println(kodkod.util.nodes.PrettyPrinter.print(fma, 2) +"\n")
  }

  def swapMap[A, B](swappingMap : Map[A, B]) : Map[B, A] =
    // If two keys share a value, only one of them survives as the new key.
    swappingMap.map(_.swap)

  def ForAll(decls: Decls, fma: Formula) : Formula =
    // A null decls stands for no variables, so the formula stays unquantified.
    if(decls == null)
      fma
    else
      fma forAll decls

  def ForSome(decls: Decls, fma: Formula) : Formula =
    if(decls == null)
      fma
    else
      fma `forSome` decls

  /**
   * Returns null for an empty list, which ForAll and ForSome treat as no quantifier.
   */
  def decls(vars: List[Variable]): Decls =
    if(vars.isEmpty) null
    else
      vars.map(_ oneOf kodkod.ast.Expression.UNIV ).reduceLeft[Decls](_ and _)
}
