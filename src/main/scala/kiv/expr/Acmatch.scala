package kiv.expr

import kiv.simplifier.{Csimprule, globalsimpopts}
import kiv.util.basicfuns.fail

/**
 * Matching and equality modulo associativity and commutativity of the operations of the
 * simplifier's assoc and comm rules. The variables of the pattern are the match variables; a
 * matcher binds them to terms.
 */
object Acmatch {
  type Matcher = List[(Xov, Expr)]

  private var acm_usedrules : List[Csimprule] = Nil
  private var acm_usedrulno : Int = 0

  /** Starts recording the assoc and comm rules that equality modulo AC uses. */
  def init_acmatch(usedrules : List[Csimprule], usedrulno : Int) : Unit = {
    acm_usedrules = usedrules; acm_usedrulno = usedrulno
  }

  /** The used rules recorded since init_acmatch, with their count. */
  def get_acmatch_usedrules : (List[Csimprule], Int) = (acm_usedrules, acm_usedrulno)

  private[expr] def use_rules(rules : List[Csimprule]) : Unit =
    rules.foreach(r => if (!acm_usedrules.contains(r)) { acm_usedrules = r :: acm_usedrules; acm_usedrulno += 1 })

  /** Matches the patterns with the objects one by one with f; fails for lists of different lengths. */
  def acmtch_list(pats : List[kiv.prog.Vdecl], objs : List[kiv.prog.Vdecl], matcher : Matcher,
                  f : (kiv.prog.Vdecl, kiv.prog.Vdecl, Matcher) => Matcher) : Matcher = fold2(pats, objs, matcher, f)

  private def fold2[A](pats : List[A], objs : List[A], matcher : Matcher, f : (A, A, Matcher) => Matcher) : Matcher =
    if (pats.length != objs.length) fail()
    else pats.lazyZip(objs).foldLeft(matcher)((m, po) => f(po._1, po._2, m))

  /** The rules of the AC operations that occur in term (as an applied function). */
  private[expr] def rules_of_ops(term : Expr, opsrules : List[(Expr, Csimprule)]) : List[Csimprule] =
    opsrules.filter(or => occurs_fct(or._1, term)).map(_._2)

  private def occurs_fct(op : Expr, e : Expr) : Boolean =
    e.app && (e.fct == op || (e.fct :: e.termlist).exists(occurs_fct(op, _))) ||
      !e.app && e.openparts.exists(_.exists(occurs_fct(op, _)))

  /** Matching and equality modulo AC for the given associative and commutative operations. */
  private[expr] class AC(afcts : List[Expr], cfcts : List[Expr], mvars : Option[List[Xov]] = None) {
    /** The term with the arguments of associative operations flattened and those of commutative ones ordered. */
    def norm(e : Expr) : Expr = e match {
      case Ap(f, args) =>
        val nargs0 = args.map(norm)
        val nargs = if (afcts.contains(f)) nargs0.flatMap(a => if (a.app && a.fct == f) a.termlist else List(a)) else nargs0
        Ap(f, if (cfcts.contains(f)) nargs.sortBy(_.toString) else nargs)
      case _ if e.openparts.isDefined => e.mapparts(norm)
      case _ => e
    }

    def eql(a : Expr, b : Expr) : Boolean = a == b || norm(a) == norm(b)

    def args_of(f : Expr, args : List[Expr]) : List[Expr] =
      if (afcts.contains(f)) f.flatten_a_op(args) else args

    def mtch(pat : Expr, obj : Expr, m : Matcher) : Matcher = (pat, obj) match {
      case (x : Xov, _) =>
        m.find(_._1 == x) match {
          case Some((_, t)) => if (eql(t, obj)) m else fail()
          case None if mvars.exists(!_.contains(x)) => if (x == obj) m else fail()
          case None => if (x.typ == obj.typ) (x, obj) :: m else fail()
        }
      case (Ap(f, pargs), Ap(g, oargs)) if f == g && (afcts.contains(f) || cfcts.contains(f)) =>
        mtch_args(f, args_of(f, pargs), args_of(f, oargs), m)
      case (Ap(f, pargs), Ap(g, oargs)) => mtch_list(pargs, oargs, mtch(f, g, m))
      case _ if pat.openparts.isDefined && pat.getClass == obj.getClass && obj.openparts.isDefined =>
        if (pat.openparts.get.isEmpty) { if (pat == obj) m else fail() }
        else mtch_list(pat.openparts.get, obj.openparts.get, m)
      case _ if (pat.allp && obj.allp) || (pat.exp && obj.exp) =>
        mtch(pat.fma, obj.fma, mtch_list(pat.vl.varlist1, obj.vl.varlist1, m))
      case _ if pat.lambdap && obj.lambdap =>
        mtch(pat.lambdaexpr, obj.lambdaexpr, mtch_list(pat.vl.varlist1, obj.vl.varlist1, m))
      case _ => if (pat == obj) m else fail()
    }

    def mtch_list(pats : List[Expr], objs : List[Expr], m : Matcher) : Matcher = fold2(pats, objs, m, mtch)

    /**
     * The arguments of an AC operation f: each pattern argument takes one object argument, or
     * (f associative) several, joined by f; with f commutative in any order.
     */
    def mtch_args(f : Expr, pats : List[Expr], objs : List[Expr], m : Matcher) : Matcher = pats match {
      case Nil => if (objs.isEmpty) m else fail()
      case p :: Nil if afcts.contains(f) && objs.length > 1 =>
        mtch(p, f.mkassocterm(if (cfcts.contains(f)) objs.sortBy(_.toString) else objs), m)
      case p :: rest =>
        val maxn = if (afcts.contains(f)) objs.length - rest.length else 1
        val choices : Iterator[(List[Expr], List[Expr])] =
          if (cfcts.contains(f))
            (1 to maxn).iterator.flatMap(n => objs.indices.combinations(n).map(is => (is.map(objs).toList, objs.indices.filterNot(is.contains).map(objs).toList)))
          else (1 to maxn).iterator.map(n => objs.splitAt(n))
        choices.map(c => try Some(mtch_args(f, rest, c._2, mtch(p, f.mkassocterm(c._1), m))) catch { case kiv.basic.Failure => None })
          .collectFirst { case Some(r) => r }.getOrElse(fail())
    }
  }

  private[expr] def globalac = new AC(globalsimpopts.globalassocfcts(), globalsimpopts.globalcommfcts())
}

trait AcmatchExpr { this: Expr =>
  import Acmatch._

  /** The matcher extended so that this pattern matches cobj modulo the global AC operations; fails if none. */
  def acmtch_expr(cobj : Expr, matcher : Matcher) : Matcher = globalac.mtch(this, cobj, matcher)

  /**
   * The substitution of the variables of pattern that makes it equal to this modulo the given
   * associative and commutative operations, with the rules of those operations that occur; fails
   * if there is none.
   */
  def acmatch_expr(pattern : Expr, afcts : List[(Expr, Csimprule)], cfcts : List[(Expr, Csimprule)])
      : ((List[Xov], List[Expr]), List[Csimprule]) = {
    val m = new AC(afcts.map(_._1), cfcts.map(_._1)).mtch(pattern, this, Nil).reverse
    ((m.map(_._1), m.map(_._2)), kiv.util.primitive.detunion(rules_of_ops(pattern, afcts), rules_of_ops(pattern, cfcts)))
  }

  /** Equality modulo the given associative and commutative operations. */
  def equal_mod_ac(obj : Expr, afcts : List[(Expr, Csimprule)], cfcts : List[(Expr, Csimprule)]) : Boolean =
    new AC(afcts.map(_._1), cfcts.map(_._1)).eql(this, obj)

  /** Equality modulo the global AC operations; the assoc and comm rules of their operations count as used. */
  def eql_mod_ac(obj : Expr) : Boolean =
    this == obj || globalac.eql(this, obj) && {
      val ds = globalsimpopts.simp_simpstuff.dsimplist
      use_rules(rules_of_ops(this, ds.assocfcts) ::: rules_of_ops(this, ds.commfcts))
      true
    }

  /**
   * Instantiates the side formulas of a rule (patterns in anteqp ... sucpredp, whose match
   * variables are those of subst and extravars) with formulas of the same kind of the sequent
   * (anteqs ... sucpreds) modulo the global AC operations, extending subst. The result is this
   * formula instantiated, with the instances of extravars; an extra variable that no side formula
   * binds stays itself. A result already forwarded (with conp, the first part of the conjunction
   * that this is) is no result; then the next matches are tried. None if there is no result.
   */
  def acmatchrec(usedenv : kiv.simplifier.SimpUsedEnv, subst : Matcher, anteqp : List[Expr], antpredp : List[Expr],
                 suceqp : List[Expr], sucpredp : List[Expr], extravars : List[Xov], anteqs : List[Expr],
                 antpreds : List[Expr], suceqs : List[Expr], sucpreds : List[Expr], alreadyforwarded : List[Expr],
                 conp : Boolean, csimpseq : kiv.proof.Seq) : Option[(Expr, List[Expr])] = {
    val ac = new AC(globalsimpopts.globalassocfcts(), globalsimpopts.globalcommfcts(), Some(subst.map(_._1) ::: extravars))
    def inst(m : Matcher) : Option[(Expr, List[Expr])] = {
      val insts = extravars.map(x => m.find(_._1 == x).map(_._2).getOrElse(x))
      val res = this.subst(subst.map(_._1) ::: extravars, subst.map(_._2) ::: insts, false, false)
      if (alreadyforwarded.contains(if (conp) res.fma1 else res)) None else Some((res, insts))
    }
    def search(pats : List[(Expr, List[Expr])], m : Matcher) : Option[(Expr, List[Expr])] = pats match {
      case Nil => inst(m)
      case (p, objs) :: rest =>
        objs.iterator.flatMap(o => try Some(ac.mtch(p, o, m)) catch { case kiv.basic.Failure => None })
          .map(search(rest, _)).collectFirst { case Some(r) => r }
    }
    search(anteqp.map((_, anteqs)) ::: antpredp.map((_, antpreds)) ::: suceqp.map((_, suceqs)) ::: sucpredp.map((_, sucpreds)),
           subst)
  }

  /** The arguments of the associative operation this, with nested applications of it flattened. */
  def flatten_a_op(args : List[Expr]) : List[Expr] =
    args.flatMap(a => if (a.app && a.fct == this) flatten_a_op(a.termlist) else List(a))

  /** The associative operation this applied to the arguments, nested to the right; one argument is itself. */
  def mkassocterm(args : List[Expr]) : Expr = args match {
    case Nil => fail()
    case a :: Nil => a
    case a :: rest => Ap(this, List(a, mkassocterm(rest)))
  }

  def mkrevassocterm(args : List[Expr]) : Expr = mkassocterm(args.reverse)

  /**
   * The function of a (possibly curried) application, all its arguments (innermost first) and
   * the number of application levels.
   */
  def split_ap : (Expr, List[Expr], Int) =
    if (!app) (this, Nil, 0)
    else { val (f, args, n) = fct.split_ap; (f, args ::: termlist, n + 1) }
}
