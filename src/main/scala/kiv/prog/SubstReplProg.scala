/*
 * Computes the variable renaming that turns one program into another of the same shape. It walks
 * both programs in parallel and collects (own, other) pairs in an accumulator. Each ren_ helper
 * takes the pairs so far and returns them extended. A helper calls fail() on a different
 * constructor, procedure or list length, on a type or flexibility mismatch, or on a pair that
 * conflicts with one already made. Pairs are prepended, so rename_prog reverses them into the
 * order first met.
 */
package kiv.prog

import kiv.expr.{Expr, Vl, Xov}
import kiv.util.basicfuns.fail

trait SubstReplProg {
  self: Prog =>

  /**
   * The renaming (variables of this program, variables of other) that turns this program into
   * other; fails when the two differ otherwise. trp is the renaming flag of repl; the match does
   * not depend on it.
   */
  def rename_prog(other : Prog, trp : Boolean) : (List[Xov], List[Xov]) = {
    // Starts with no pairs. For example, Parasg1 of x := y against Parasg1 of u := v records (x,
    // u) and then (y, v), and the reverse gives (List(x, y), List(u, v)).
    val ren = ren_prog(this, other, Nil).reverse
    (ren.map(_._1), ren.map(_._2))
  }

  private type Ren = List[(Xov, Xov)]

  /**
   * Keeps the renaming one-to-one in both directions. A variable already paired must meet the same
   * partner again, and a new pair needs equal type, equal flexibility and a partner not yet used.
   * With (x, u) recorded, x against v fails, and so does y against u.
   */
  private def ren_var(x : Xov, y : Xov, ren : Ren) : Ren = ren.find(_._1 == x) match {
    case Some((_, z)) => if (z == y) ren else fail()
    case None => if (x.typ == y.typ && x.flexiblep == y.flexiblep && !ren.exists(_._2 == y)) (x, y) :: ren else fail()
  }

  private def ren_list[A](l1 : List[A], l2 : List[A], ren : Ren, f : (A, A, Ren) => Ren) : Ren =
    // Lists of different length fail; otherwise the pairs are threaded through the elements from
    // left to right.
    if (l1.length != l2.length) fail() else l1.lazyZip(l2).foldLeft(ren)((r, ab) => f(ab._1, ab._2, r))

  private def ren_expr(a : Expr, b : Expr, ren : Ren) : Ren = (a, b) match {
    case (x : Xov, y : Xov) => ren_var(x, y, ren)
    // Expressions of the same class that both have open parts are compared part by part. One
    // without parts must equal the other.
    case _ if a.openparts.isDefined && b.openparts.isDefined && a.getClass == b.getClass =>
      if (a.openparts.get.isEmpty && a != b) fail() else ren_list(a.openparts.get, b.openparts.get, ren, ren_expr)
    // binders and program formulas: only equal ones, whose variables stay
    case _ => if (a == b) a.vars_expr.foldLeft(ren)((r, x) => ren_var(x, x, r)) else fail()
  }

  private def ren_vl(v1 : Vl, v2 : Vl, ren : Ren) : Ren = ren_list(v1.varlist1, v2.varlist1, ren, ren_var)

  private def ren_asg(a1 : Assign, a2 : Assign, ren : Ren) : Ren = (a1, a2) match {
    case (Asg(x, t), Asg(y, u)) => ren_expr(t, u, ren_expr(x, y, ren))
    case (Casg(x, t), Casg(y, u)) => ren_expr(t, u, ren_expr(x, y, ren))
    case (Rasg(x), Rasg(y)) => ren_expr(x, y, ren)
    case _ => fail()
  }

  private def ren_vdecl(d1 : Vdecl, d2 : Vdecl, ren : Ren) : Ren = (d1, d2) match {
    case (Vardecl(x, t), Vardecl(y, u)) => ren_expr(t, u, ren_expr(x, y, ren))
    case (Rvardecl(x), Rvardecl(y)) => ren_expr(x, y, ren)
    case _ => fail()
  }

  private def ren_apl(a1 : Apl, a2 : Apl, ren : Ren) : Ren =
    // Value and var lists are checked for length separately, so a parameter cannot move from one
    // list to the other. The out lists are then covered by the length check of the joined lists.
    if (a1.avalueparams.length != a2.avalueparams.length || a1.avarparams.length != a2.avarparams.length) fail()
    else ren_list(a1.avalueparams ::: a1.avarparams ::: a1.aoutparams, a2.avalueparams ::: a2.avarparams ::: a2.aoutparams, ren, ren_expr)

  private def ren_prog(p : Prog, q : Prog, ren : Ren) : Ren = (p, q) match {
    case (Parasg1(l1), Parasg1(l2)) => ren_list(l1, l2, ren, ren_asg)
    // Procedures of calls must be equal; they are not renamed.
    case (Call(pr1, a1), Call(pr2, a2)) if pr1 == pr2 => ren_apl(a1, a2, ren)
    case (Bcall(pr1, a1, c1), Bcall(pr2, a2, c2)) if pr1 == pr2 => ren_expr(c1, c2, ren_apl(a1, a2, ren))
    // The declarations are paired first, so the body is matched with the pairs for the local
    // variables already in place.
    case (Vblock(v1, p1), Vblock(v2, p2)) => ren_prog(p1, p2, ren_list(v1.vdecllist1, v2.vdecllist1, ren, ren_vdecl))
    case (Choose(v1, b1, p1), Choose(v2, b2, p2)) => ren_prog(p1, p2, ren_expr(b1, b2, ren_vl(v1, v2, ren)))
    case (Forall(v1, b1, p1), Forall(v2, b2, p2)) => ren_prog(p1, p2, ren_expr(b1, b2, ren_vl(v1, v2, ren)))
    // The order is the variable list, then the test, then the body, then the second program.
    case (Fullchoose(v1, b1, p1, r1), Fullchoose(v2, b2, p2, r2)) =>
      ren_prog(r1, r2, ren_prog(p1, p2, ren_expr(b1, b2, ren_vl(v1, v2, ren))))
    // Any other construct that has subprograms, and Await and Exprprog, is matched by class. Its
    // expressions (test, loop expression, label, formula or both interleaving labels) are paired
    // first and its subprograms after.
    case _ if p.getClass == q.getClass && (progfct.subprogs(p).nonEmpty || p.awaitp || p.exprprogp) =>
      // the same constructor: its tests, bounds and labels, then its programs
      val exprs = (r : Prog) => (if (r.ifp || r.itlifp || r.whilep || r.itlwhilep || r.awaitp || r.breakp) List(r.bxp) else Nil) :::
        (if (r.loopp) List(r.cxp) else Nil) ::: (if (r.labelledp) List(r.label) else Nil) ::: (if (r.exprprogp) List(r.fma) else Nil) :::
        (if (r.iparp || r.iparlp || r.iparrp || r.iparlbp || r.iparrbp || r.nfiparp || r.nfiparlp || r.nfiparrp || r.nfiparlbp || r.nfiparrbp)
          List(r.lbl1, r.lbl2) else Nil)
      ren_list(progfct.subprogs(p), progfct.subprogs(q), ren_list(exprs(p), exprs(q), ren, ren_expr), ren_prog)
    // Constructs without subprograms, such as Skip or Abort, must be equal and add no pairs.
    case _ => if (p == q) ren else fail()
  }
}
