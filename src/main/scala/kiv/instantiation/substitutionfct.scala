package kiv.instantiation

import kiv.expr.{Expr, Xov}

/** Working with substitutions. */
object substitutionfct {

  /** The substitution with its variables in the order of allvars; other variables follow in their order. */
  def sort_substlist(sl : Substlist, allvars : List[Xov]) : Substlist = {
    val pairs = sl.suvarlist.zip(sl.sutermlist)
    val (known, rest) = pairs.partition(pa => allvars contains pa._1)
    val sorted = known.sortBy(pa => allvars.indexOf(pa._1)) ::: rest
    Substlist(sorted.map(_._1), sorted.map(_._2))
  }

  /** The terms for vars in their order; a variable not substituted stands for itself. */
  def get_ordered_terms(vars : List[Xov], substl : Substlist) : List[Expr] =
    vars.map { x =>
      val i = substl.suvarlist.indexOf(x)
      if (i < 0) x else substl.sutermlist(i)
    }

  /** The expressions with xs replaced by ts (see Expr.subst). */
  def subst_exprs(exprs : List[Expr], xs : List[Xov], ts : List[Expr], trp : Boolean, substeqp : Boolean) : List[Expr] =
    exprs.map(_.subst(xs, ts, trp, substeqp))

  /**
   * Replaces x by t in fmas. done and changed are accumulators (in reverse order): the result is
   * the formulas after substitution and the ones among them that changed.
   */
  def subst_term(fmas : List[Expr], x : Xov, t : Expr, done : List[Expr], changed : List[Expr]) : (List[Expr], List[Expr]) =
    fmas match {
      case Nil => (done.reverse, changed.reverse)
      case phi :: rest =>
        val phi1 = phi.subst_term(List(x), List(t))
        subst_term(rest, x, t, phi1 :: done, if (phi1 == phi) changed else phi1 :: changed)
    }
}

/** Choosing among the instances found for quantifiers and lemmas. */
object quantinst {

  private def notmatched(res : Substres) : Int = res.notmatchedfmas.map(_._2).sum

  /** A closing substitution if there is one, otherwise the one leaving the fewest literals unmatched (the first of equals). */
  def chose_best_subst(substs : List[Substres]) : Substres =
    substs.find(_.closingp) match {
      case Some(res) => res
      case None => substs.reduceLeft((best, res) => if (notmatched(res) < notmatched(best)) res else best)
    }

  /** The term lists already used to instantiate phi. */
  def get_used_substs(phi : Expr, substinfo : List[(Expr, List[List[Expr]])]) : List[List[Expr]] =
    substinfo.find(_._1 == phi).map(_._2).getOrElse(Nil)
}

/** Matching term lists for substitutions. */
object findsubstsbasic {

  /**
   * Matches terms1 against terms2, instantiating only vars; applications of commutative functions
   * (cfcts) also match with their two arguments swapped. Fails if there is no match.
   */
  def match_termlist(vars : List[Xov], terms1 : List[Expr], terms2 : List[Expr], afcts : List[(Expr, kiv.simplifier.Csimprule)],
                     cfcts : List[(Expr, kiv.simplifier.Csimprule)]) : Substlist = {
    val comm = cfcts.map(_._1)
    def mtch(t1 : Expr, t2 : Expr, su : List[(Xov, Expr)]) : Option[List[(Xov, Expr)]] =
      if (t1.xovp && vars.contains(t1)) su.find(_._1 == t1) match {
        case Some((_, t)) => if (t == t2) Some(su) else None
        case None => if (t1.typ == t2.typ) Some((t1.asInstanceOf[Xov], t2) :: su) else None
      }
      else if (t1.app && t2.app && t1.termlist.length == t2.termlist.length) {
        val plain = mtchl(t1.fct :: t1.termlist, t2.fct :: t2.termlist, su)
        if (plain.isDefined || !comm.contains(t1.fct) || t1.termlist.length != 2) plain
        else mtchl(t1.fct :: t1.termlist, t2.fct :: t2.termlist.reverse, su)
      }
      else if (t1 == t2) Some(su) else None
    def mtchl(ts1 : List[Expr], ts2 : List[Expr], su : List[(Xov, Expr)]) : Option[List[(Xov, Expr)]] =
      (ts1, ts2) match {
        case (Nil, Nil) => Some(su)
        case (a :: as, b :: bs) => mtch(a, b, su).flatMap(mtchl(as, bs, _))
        case _ => None
      }
    mtchl(terms1, terms2, Nil) match {
      case Some(su) => Substlist(su.reverse.map(_._1), su.reverse.map(_._2))
      case None => kiv.util.basicfuns.fail()
    }
  }

  /** The renaming xs1 to xs2 restricted to vars. */
  def matched_subst(vars : List[Xov], xs1 : List[Xov], xs2 : List[Xov]) : Substlist = {
    val pairs = xs1.zip(xs2).filter(pa => vars contains pa._1)
    Substlist(pairs.map(_._1), pairs.map(_._2))
  }
}

/** Instantiating patterns with the bindings of a match. */
object applypatmatch {

  def apply_patmatch_expr(pat : kiv.mvmatch.PatExpr, mt : List[kiv.mvmatch.PatMatch]) : Expr = pat match {
    case kiv.mvmatch.PatAp(f, args) => kiv.expr.exprconstrs.mkap(apply_patmatch_expr(f, mt), apply_patmatch_exprlist(args, mt))
    case _ => mt.find(m => m.exprmatchp && m.exprmatchmv == pat) match {
      case Some(m) => m.exprmatchexpr
      case None => pat match {
        case e : Expr if !(e.exprmvp || e.termmvp || e.xmvp) => e
        case _ => kiv.util.basicfuns.fail()
      }
    }
  }

  /** The patterns with their metavariables replaced by what mt binds them to; fails for an unbound one. */
  def apply_patmatch_exprlist(pats : List[kiv.mvmatch.PatExpr], mt : List[kiv.mvmatch.PatMatch]) : List[Expr] =
    pats.map(apply_patmatch_expr(_, mt))
}
