package kiv.prog

import kiv.expr.{Expr, Xov}
import kiv.util.basicfuns.fail

trait RemnumexprVdecl {
  this: Vdecl =>

  def remnumexpr : Vdecl = this match {
    case Vardecl(x, t) => val st = t.remnumexpr; if (st eq t) this else Vardecl(x, st)
    case _ => this
  }
}

trait SubstReplVdecl {
  this: Vdecl =>

  /** Renames in the term only; the declared variable stays. */
  def repl_vdeclterm(varlist : List[Xov], repllist : List[Xov], forbs : List[Xov], trp : Boolean) : Vdecl = this match {
    case Vardecl(x, t) => val rt = t.repl_test(varlist, repllist, forbs, trp); if (rt eq t) this else Vardecl(x, rt)
    case _ => this
  }

  /** Substitutes in the term only; the declared variable stays. */
  def subst_vdeclterm(varlist : List[Xov], terlist : List[Expr], forbs : List[Xov], trp : Boolean, substeqp : Boolean) : Vdecl = this match {
    case Vardecl(x, t) => val st = t.subst_expr(varlist, terlist, forbs, trp, substeqp, false); if (st eq t) this else Vardecl(x, st)
    case _ => this
  }
}

trait VarsVdecl {
  this: Vdecl =>

  def vrs_vdeclvar(vars : List[Xov]) : List[Xov] = xvar.vrs_var(vars)

  def vrs_vdeclterm(vars : List[Xov]) : List[Xov] = if (vardeclp) term.vrs(vars) else vars
}

trait AcmatchVdecl {
  this: Vdecl =>

  def acmtch_vdecl(cobj : Vdecl, matcher : List[(Xov, Expr)]) : List[(Xov, Expr)] = (this, cobj) match {
    case (Vardecl(x, t), Vardecl(cx, ct)) => t.acmtch_expr(ct, x.acmtch_expr(cx, matcher))
    case (Rvardecl(x), Rvardecl(cx)) => x.acmtch_expr(cx, matcher)
    case _ => fail()
  }
}

trait DLTLprogpVdecl {
  this: Vdecl =>

  /** A DL program declares static variables, a TL program dynamic (flexible) ones. */
  def DLp : Boolean = !vari.flexiblep

  def TLp : Boolean = vari.flexiblep
}

trait CallstoChooseVdecl {
  this: Vdecl =>

  /** The term of a declaration holds no program, so there is no call to replace. */
  def calls_to_choose(ps : List[(Proc, Xov)]) : Vdecl = this
}

trait BoundVdecl {
  this: Vdecl =>

  /** The term of a declaration holds no call to bound. */
  def bound_vdecl(cx : Expr) : Vdecl = this
}
