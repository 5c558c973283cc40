package kiv.expr

import kiv.prog.{Comp, Prog}

/** Splitting formulas into their parts. */
trait FormulaFctExpr { this: Expr =>
  def split_conjunction : List[Expr] = if (conp) fma1.split_conjunction ::: fma2.split_conjunction else List(this)
  def split_disjunction : List[Expr] = if (disp) fma1.split_disjunction ::: fma2.split_disjunction else List(this)

  /**
   * The test of the first if-then-else term (outside binders and programs) and the formula with
   * that term replaced by its then part and by its else part; fails when there is none.
   */
  def split_ite_h : (Expr, Expr, Expr) = {
    def find(e : Expr) : Option[Expr] =
      if (e.itep) Some(e) else e.openparts.flatMap(_.iterator.map(find).collectFirst { case Some(t) => t })
    val ite = find(this).getOrElse(kiv.util.basicfuns.fail())
    def put(e : Expr, by : Expr) : Expr = if (e == ite) by else if (e.openparts.isDefined) e.mapparts(put(_, by)) else e
    (ite.fma1, put(this, ite.fma2), put(this, ite.fma3))
  }

  /** A box, diamond or strong diamond. */
  def progfmap = boxp || diap || sdiap

  /** The same modality around the program p and the formula f. */
  def mkprogfma(p : Prog, f : Expr) : Expr = if (boxp) Box(p, f) else if (diap) Dia(p, f) else Sdia(p, f)

  /**
   * The leading statement of the program split off: [α; β] φ becomes [α] [β] φ, where α is not a
   * composition. Other formulas stay as they are.
   */
  def split_leadingstm : Expr =
    if (!progfmap || !prog.compp) this
    else {
      val (first, rest) = leadingstm(prog)
      mkprogfma(first, mkprogfma(rest.get, fma))
    }

  /** The first statement of p that is no composition, and the rest of p. */
  private def leadingstm(p : Prog) : (Prog, Option[Prog]) =
    if (!p.compp) (p, None)
    else leadingstm(p.prog1) match {
      case (first, None) => (first, Some(p.prog2))
      case (first, Some(rest)) => (first, Some(Comp(rest, p.prog2)))
    }

  /** The leading statement of the program of a program formula. */
  def leading_stm_phi : Prog = if (progfmap) leadingstm(prog)._1 else kiv.util.basicfuns.fail()
}

/** Tests on the program of a program formula. */
trait TestsFctExpr { this: Expr =>
  def is_call = progfmap && prog.callp
  /** A bounded call whose bound is no variable. */
  def is_call_bounded_by_nonvar_counter = progfmap && prog.bcallp && !prog.cxp.xovp
  def is_if = progfmap && prog.ifp
  def is_while = progfmap && prog.whilep
  def is_skip = progfmap && prog == kiv.prog.Skip
  def is_abort = progfmap && prog == kiv.prog.Abort
  def is_pl_fma = plfmap
  /** A program formula of a loop, for the loop rules in the antecedent and in the succedent. */
  def loop_l_test_phi = progfmap && prog.loopp
  def loop_r_test_phi = progfmap && prog.loopp
  /** A formula that splits: a conjunction or disjunction at the top. */
  def split_good_test = conp || disp
  /** A VD induction hypothesis: a fresh INDHYP-variable applied to the induction term. */
  def vdindhypp = this match {
    case Ap(Xov(sym, _, _), List(_)) => sym.name.startsWith("INDHYP-")
    case _ => false
  }
  /** An induction hypothesis kept lazily as an INDHYP-predicate (alone or in a conjunction). */
  def is_ind_hyp_lazy = split_conjunction.exists(_.vdindhypp)
  /** A call that only restricts the inputs to its domain: ⟨p(x; y)⟩ true. */
  def is_restriction_fma = is_call && fma.truep
}

/** Tests on lists of expressions. */
object testsfct {
  /** Whether all the terms are concrete (contain no metavariables). */
  def concrete_termlistp(terms : List[Expr]) : Boolean = terms.forall(_.concrete_exprp)
}
