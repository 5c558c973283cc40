package kiv.expr

import kiv.basic.Typeerror
import kiv.util.basicfuns.{fail, mktypeerror}
import kiv.util.primitive._

/**
 * Substitution of terms for the free occurrences of variables, renaming bound variables that
 * would capture a variable of a term; and renaming of variables by variables everywhere.
 */
trait SubstReplExpr { this: Expr =>
  def repl_xov(varlist : List[Xov], repllist : List[Xov]) : Xov = this match {
    case x : Xov => val i = varlist.indexOf(x); if (i < 0) x else repllist(i)
    case _ => mktypeerror(List("repl_xov of non-variable"))
  }

  def subst_xov(varlist : List[Xov], terlist : List[Expr]) : Expr = this match {
    case x : Xov => val i = varlist.indexOf(x); if (i < 0) x else terlist(i)
    case _ => mktypeerror(List("subst_xov of non-variable"))
  }

  /** Renames every occurrence, bound ones included; the new variables must not occur already. */
  def repl(varlist : List[Xov], repllist : List[Xov], forbs : List[Xov], trp : Boolean) : Expr = this match {
    case x : Xov => x.repl_xov(varlist, repllist)
    case _ if openparts.isDefined => mapparts(_.repl(varlist, repllist, forbs, trp))
    case OldXov(x) => val r = x.repl_xov(varlist, repllist); if (r eq x) this else OldXov(r)
    case Prime(x) => val r = x.repl(varlist, repllist, forbs, trp); if (r eq x) this else Prime(r)
    case Dprime(x) => val r = x.repl(varlist, repllist, forbs, trp); if (r eq x) this else Dprime(r)
    case All(v, f) => val (rv, rf) = (v.repl(varlist, repllist), f.repl(varlist, repllist, forbs, trp))
                      if ((rv eq v) && (rf eq f)) this else All(rv, rf)
    case Ex(v, f) => val (rv, rf) = (v.repl(varlist, repllist), f.repl(varlist, repllist, forbs, trp))
                     if ((rv eq v) && (rf eq f)) this else Ex(rv, rf)
    case Lambda(v, f) => val (rv, rf) = (v.repl(varlist, repllist), f.repl(varlist, repllist, forbs, trp))
                         if ((rv eq v) && (rf eq f)) this else Lambda(rv, rf)
    // a Java unit is renamed in its state variable, its statement and the formula after it
    case _ if progfmap && prog.javaunitp =>
      val ju = prog
      kiv.prog.progfct.mkprogfma(this, kiv.prog.Javaunit(ju.xjkxov.repl(varlist, repllist, forbs, trp), ju.jktypedeclarations,
                                                         ju.jkstatement.repl(varlist, repllist, forbs, trp)),
                                 fma.repl(varlist, repllist, forbs, trp))
    // other programs are not renamed: only a program formula without the variables passes
    case _ => if (detintersection(vars_expr, varlist).isEmpty) this else fail()
  }

  def repl_test(varlist : List[Xov], repllist : List[Xov], forbs : List[Xov], trp : Boolean) : Expr =
    if (varlist.isEmpty || detintersection(vars_expr, varlist).isEmpty) this else repl(varlist, repllist, forbs, trp)

  /**
   * Renaming with its conditions checked: equal lengths and types, no variable renamed twice, and
   * no new variable that already occurs unless it is renamed away itself.
   */
  def replace(varlist : List[Xov], repllist : List[Xov], trp : Boolean) : Expr = {
    if (varlist.length != repllist.length || !every2((x : Xov, y : Xov) => x.typ == y.typ, varlist, repllist) ||
        !has_no_duplicates(varlist))
      mktypeerror(List("replace"))
    if (!detintersection(detdifference(repllist, varlist), vars_expr).isEmpty) fail()
    repl(varlist, repllist, Nil, trp)
  }

  /**
   * Substitutes terlist for the free occurrences of varlist. forbs are variables that new bound
   * variables must avoid. With substeqp, variables under a modality or temporal operator are
   * only replaced by rigid terms (subst_quant).
   */
  def subst_expr(varlist : List[Xov], terlist : List[Expr], forbs : List[Xov], trp : Boolean,
                 substeqp : Boolean, defp : Boolean) : Expr = this match {
    case x : Xov => x.subst_xov(varlist, terlist)
    case _ if openparts.isDefined => mapparts(_.subst_expr(varlist, terlist, forbs, trp, substeqp, defp))
    case _ if primedvar.isDefined =>
      val x = primedvar.get
      val t = x.subst_expr(varlist, terlist, forbs, trp, substeqp, defp)
      if (t eq x) this
      else if (!t.xovp) fail()
      else this match {
        case Prime(_) => Prime(t)
        case Dprime(_) => Dprime(t)
        case _ => OldXov(t.asInstanceOf[Xov])
      }
    case All(v, f) => val (sv, sf) = v.subst_quant(f, varlist, terlist, forbs, trp, substeqp, defp)
                      if ((sv eq v) && (sf eq f)) this else All(sv, sf)
    case Ex(v, f) => val (sv, sf) = v.subst_quant(f, varlist, terlist, forbs, trp, substeqp, defp)
                     if ((sv eq v) && (sf eq f)) this else Ex(sv, sf)
    case Lambda(v, f) => val (sv, sf) = v.subst_quant(f, varlist, terlist, forbs, trp, substeqp, defp)
                         if ((sv eq v) && (sf eq f)) this else Lambda(sv, sf)
    // [α] φ with x := t becomes [x := t; α] φ, the substitution of the free variables turned
    // into a parallel assignment in front of the program
    case _ if progfmap =>
      val (vs, ts) = parsubst.restrict_subst_to_domain(varlist, terlist, Some(free))
      val (rvs, rts) = vs.lazyZip(ts).filter(_ != _).unzip
      parsubst.parsubst_to_parasg(rvs, rts) match {
        case None => this
        case Some(asg) => mkprogfma(kiv.prog.Comp(asg, prog), fma)
      }
    case _ => if (detintersection(free, varlist).isEmpty) this else fail()
  }

  /** subst_expr, but this itself when no substituted variable occurs free. */
  def subst_expr_test(varlist : List[Xov], terlist : List[Expr], forbs : List[Xov], trp : Boolean,
                      substeqp : Boolean, defp : Boolean) : Expr =
    if (varlist.isEmpty || detintersection(free, varlist).isEmpty) this
    else subst_expr(varlist, terlist, forbs, trp, substeqp, defp)

  /** Substitution whose new bound variables avoid all variables of this and of the terms. */
  def subst(varlist : List[Xov], terlist : List[Expr], trp : Boolean, substeqp : Boolean) : Expr =
    if (varlist.length != terlist.length) throw Typeerror(List("subst: lists of different length"))
    else subst_expr_test(varlist, terlist, detunion(vars_expr, detunionmap((t : Expr) => t.vars_expr, terlist)),
                         trp, substeqp, false)

  def subst_term(varlist : List[Xov], terlist : List[Expr]) : Expr = subst(varlist, terlist, true, false)
}

trait RenameExpr { this: Expr =>
  /**
   * The renaming (variables of this formula, variables of other) that turns this formula into
   * other; fails when the two differ otherwise.
   */
  def rename_fma(other : Expr) : (List[Xov], List[Xov]) = {
    val ren = RenameExpr.ren_expr(this, other, Nil).reverse
    (ren.map(_._1), ren.map(_._2))
  }

  /** The renaming of the variables that makes this formula equal to other, as a substitution; fails if there is none. */
  def almost_equal_rename_fma(other : Expr) : kiv.instantiation.Substlist = {
    val (xs, ys) = rename_fma(other)
    kiv.instantiation.Substlist(xs, ys)
  }

  /** Whether one of fmas equals this formula up to a renaming of variables. */
  def almost_equal_member_fma(fmas : List[Expr]) : Boolean =
    fmas.exists(f => try { rename_fma(f); true } catch { case kiv.basic.Failure => false })
}

object RenameExpr {
  private type Ren = List[(Xov, Xov)]

  private def ren_var(x : Xov, y : Xov, ren : Ren) : Ren = ren.find(_._1 == x) match {
    case Some((_, z)) => if (z == y) ren else fail()
    case None => if (x.typ == y.typ && x.flexiblep == y.flexiblep && !ren.exists(_._2 == y)) (x, y) :: ren else fail()
  }

  def ren_exprs(as : List[Expr], bs : List[Expr], ren : List[(Xov, Xov)]) : List[(Xov, Xov)] =
    if (as.length != bs.length) fail() else as.lazyZip(bs).foldLeft(ren)((r, ab) => ren_expr(ab._1, ab._2, r))

  private def ren_vl(v : Vl, w : Vl, ren : Ren) : Ren = ren_exprs(v.varlist1, w.varlist1, ren)

  /** ren extended by the renaming of a into b. */
  def ren_expr(a : Expr, b : Expr, ren : List[(Xov, Xov)]) : List[(Xov, Xov)] =
    if (a.getClass != b.getClass) fail()
    else (a, b) match {
      case (x : Xov, y : Xov) => ren_var(x, y, ren)
      case _ if a.openparts.isDefined =>
        if (a.openparts.get.isEmpty) { if (a == b) ren else fail() }
        else ren_exprs(a.openparts.get, b.openparts.get, ren)
      case _ if a.primedvar.isDefined => ren_expr(a.primedvar.get, b.primedvar.get, ren)
      case _ if a.allp || a.exp => ren_expr(a.fma, b.fma, ren_vl(a.vl, b.vl, ren))
      case _ if a.lambdap => ren_expr(a.lambdaexpr, b.lambdaexpr, ren_vl(a.vl, b.vl, ren))
      case _ if a.progfmap =>
        val (xs, ys) = a.prog.rename_prog(b.prog, true)
        ren_expr(a.fma, b.fma, xs.lazyZip(ys).foldLeft(ren)((r, xy) => ren_var(xy._1, xy._2, r)))
      case _ => if (a == b) ren else fail()
    }
}
