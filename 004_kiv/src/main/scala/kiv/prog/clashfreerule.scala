/*
 * Helpers for variable sets, splitting access forms into base and index variables, and decomposing
 * function-modifying assignments.
 */
package kiv.prog

import kiv.basic.Typeerror
import kiv.expr.{Expr, Xov, Ap}
import kiv.expr.free._
import kiv.signature.globalsig._

import scala.collection.mutable.HashSet

object clashfreerule {
    type vset = HashSet[Xov]

  def SetOf(x: List[Xov]): vset = (new HashSet[Xov]()) ++= x
  def UnionMap[A](init : vset, f: (A=>vset), li : Traversable[A]) : vset =
    // Unions init with the sets of every element of li.
    li.foldLeft(init)((x, y) => f(y) ++ x)

    // E.g. a(i)(j) yields (a, free variables of i then j).
    def split_accessform(e : Expr) : (Xov,List[Xov]) = (e : @unchecked) match {
    case x : Xov => (x, Nil)
    case Ap(fc,termlist)  =>
      val (x,vs) = split_accessform(fc)
      (x, vs ::: free_exprlist(termlist))
    case e => throw Typeerror(List("Illegal accessform"+ e))
  }

  def args_rhs_of_asg(asg : Assign) : (List[Expr], Expr) = {
    if (!asg.asgp) return (Nil, bool_true)
    val lhs = asg.vari
    val rhs = asg.term
    // For lhs := modfun_op(lhs, args..., v) returns (args, v); a non-assignment gives (Nil,
    // bool_true).
    if (rhs.app && rhs.termlist.length > 1 && rhs.termlist.head == lhs && (rhs.fct eq modfun_op))
      (rhs.termlist.init.tail, rhs.termlist.last)
    else (Nil, rhs)
  }

}
