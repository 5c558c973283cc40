package kiv.expr

import kiv.signature.defnewsig

object vlconstrs {
  def mkvl1(vars : List[Xov]) : Vl = Vl1(vars)
}

object variables {
  /**
   * vars with each one that is forbidden replaced by a fresh variable of its type and
   * flexibility; the result has no duplicates and avoids forbs.
   */
  def get_new_vars_if_needed(vars : List[Xov], forbs : List[Xov]) : List[Xov] =
    vars.foldLeft((List[Xov](), forbs ++ vars)) { case ((news, forb), x) =>
      if (!forbs.contains(x) && !news.contains(x)) (x :: news, forb)
      else { val nx = defnewsig.newxov(x.xovsym.name, x.typ, x.flexiblep, forb); (nx :: news, nx :: forb) }
    }._1.reverse

  /**
   * Fresh variables of the given types and flexibilities that avoid forbs, named like the
   * variables the specification declares for the type (specvars) or else after the type.
   */
  def newvarsforsorts(types : List[Type], flexs : List[Boolean], forbs : List[Xov], specvars : List[Xov]) : List[Xov] =
    types.zip(flexs).foldLeft((List[Xov](), forbs)) { case ((news, forb), (ty, flex)) =>
      val prefix = specvars.find(v => v.typ == ty && v.flexiblep == flex).map(_.xovsym.name)
                     .getOrElse(if (ty.sortp) ty.sortsym.name else "f")
      val nx = defnewsig.newxov(prefix, ty, flex, forb)
      (nx :: news, nx :: forb)
    }._1.reverse

  def get_new_vars_for_sorts(types : List[Type], flexs : List[Boolean], forbs : List[Xov], specvars : List[Xov]) : List[Xov] =
    newvarsforsorts(types, flexs, forbs, specvars)

  /**
   * vars with each flexible or forbidden one replaced by a fresh static variable of its type;
   * the result has no duplicates and avoids forbs.
   */
  def get_new_static_vars_if_needed(vars : List[Xov], forbs : List[Xov], devinfo : kiv.kivstate.Devinfo) : List[Xov] =
    vars.foldLeft((List[Xov](), forbs ++ vars)) { case ((news, forb), x) =>
      if (!x.flexiblep && !forbs.contains(x) && !news.contains(x)) (x :: news, forb)
      else { val nx = defnewsig.newxov(x.xovsym.name.toLowerCase, x.typ, false, forb); (nx :: news, nx :: forb) }
    }._1.reverse

  /** A substitution of terms for distinct variables, each term of its variable's type. */
  def check_substlist(vars : List[Xov], terms : List[Expr]) : Boolean =
    vars.length == terms.length && vars.distinct.length == vars.length &&
      vars.lazyZip(terms).forall((x, t) => x.typ == t.typ)

  /** The substitution without the pairs whose variable is not one of vars or whose term has another type. */
  def remove_bad_subst(vars : List[Xov], sulist : kiv.instantiation.Substlist) : kiv.instantiation.Substlist = {
    val (xs, ts) = sulist.suvarlist.lazyZip(sulist.sutermlist).filter((x, t) => vars.contains(x) && x.typ == t.typ).unzip
    kiv.instantiation.Substlist(xs, ts)
  }

  /** The substitution vars1 := vars2 extended by vars := terms; fails if they disagree on a variable. */
  def melt_substl(vars1 : List[Xov], vars2 : List[Expr], vars : List[Xov], terms : List[Expr]) : kiv.instantiation.Substlist = {
    val (xs, ts) = vars.lazyZip(terms).foldLeft((vars1.reverse, vars2.reverse)) { case ((xs, ts), (x, t)) =>
      val i = xs.indexOf(x)
      if (i < 0) (x :: xs, t :: ts) else if (ts(i) == t) (xs, ts) else kiv.util.basicfuns.fail()
    }
    kiv.instantiation.Substlist(xs.reverse, ts.reverse)
  }

  /** The variables and the terms of a conjunction of equations variable = term. */
  def get_con_eq_vars(fma : Expr) : (List[Xov], List[Expr]) = {
    val eqs = fma.split_conjunction.filter(e => e.equp && e.term1.xovp)
    (eqs.map(_.term1.asInstanceOf[Xov]), eqs.map(_.term2))
  }

  /** The pairs of variable and term whose variable is one of vars, and the others. */
  def divide_vars(vars : List[Xov], varsterms : (List[Xov], List[Expr])) : ((List[Xov], List[Expr]), (List[Xov], List[Expr])) = {
    val (ins, outs) = varsterms._1.zip(varsterms._2).partition(xt => vars.contains(xt._1))
    (ins.unzip, outs.unzip)
  }

  /** The well-founded less predicate of the given ones that compares values of the variable's type. */
  def get_less_pred(vari : Expr, less_preds : List[Expr]) : Expr =
    less_preds.find(p => p.typ.funtypep && p.typ.typelist.head == vari.typ).getOrElse(kiv.util.basicfuns.fail())

  /** For each of the types, the variables of that type, in their order. */
  def sort_vars_to_sortlist(vars : List[Xov], types : List[Type]) : List[List[Xov]] =
    types.map(ty => vars.filter(_.typ == ty))
}
