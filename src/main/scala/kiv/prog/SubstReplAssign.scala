package kiv.prog

import kiv.expr.{Expr, Xov}
import kiv.signature.defnewsig

trait SubstReplAssign { this: Assign =>
  /**
   * The substitution of terlist for varlist in a temporal program's assignment: the term is
   * substituted (under modalities only by rigid terms when selp); an assigned variable renamed to
   * a variable assigns that one, an assigned variable replaced by another term assigns a fresh
   * variable that avoids forbs. Gives the assignment and the fresh variables.
   */
  def tlsubs(varlist : List[Xov], terlist : List[Expr], forbs : List[Xov], selp : Boolean) : (Assign, List[Xov]) = {
    val i = varlist.indexOf(xvar)
    val (x, newvs) =
      if (i < 0) (xvar, Nil)
      else terlist(i) match {
        case y : Xov => (y, Nil)
        case _ => val y = defnewsig.newxov(vari.xovsym.name, vari.typ, vari.flexiblep, forbs ::: varlist); (y, List(y))
      }
    def st(t : Expr) = t.subst_expr_test(varlist, terlist, forbs ::: newvs, true, selp, false)
    (this match {
      case Asg(_, t) => Asg(x, st(t))
      case Casg(_, t) => Casg(x, st(t))
      case _ => Rasg(x)
    }, newvs)
  }
}
