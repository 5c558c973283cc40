package kiv.spec

import kiv.basic.Typeerror
import kiv.expr._
import kiv.expr.exprfuns.{mkcon, mkimp}
import kiv.module.{Isexpr, Isproc}
import kiv.printer.prettyprint.lformat
import kiv.prog._
import kiv.signature.{defnewsig, globalsig}

/**
 * A mapping of a specification's parameter: a sort becomes a tuple of types (with a restriction
 * predicate and an equality), an operation an expression per component or a procedure. A term
 * becomes a tuple of terms; operations mapped to procedures are computed by calls in front.
 */
trait ApplyMappingExpr { this: Expr =>
  private def am_mapsort(ty : Type, sm : List[Symmap]) : Option[Sortmap] =
    sm.collectFirst { case m : Sortmap if ty.sortp && m.sort == ty => m }

  private def am_onetype(ty : Type, sm : List[Symmap]) : Type = ty.ap_mapping(sm) match {
    case List(t) => t
    case _ => throw Typeerror(List(lformat("apply mapping: ~A is mapped to a tuple in ~A", ty, this)))
  }

  private def am_single(es : List[Expr]) : Expr = es match {
    case List(e) => e
    case _ => throw Typeerror(List(lformat("apply mapping: ~A is mapped to the tuple ~A", this, es)))
  }

  /** The calls needed and the tuple of terms; the new result variables avoid forbs. */
  def ap_mapping_term(sm : List[Symmap], forbs : List[Xov]) : (List[Prog], List[Expr]) = this match {
    case x : Xov => (Nil, x.ap_simplemapping_xov(sm))
    case Numint(n, ty) => (Nil, List(Numint(n, am_onetype(ty, sm))))
    case Numstring(s, ty) => (Nil, List(Numstring(s, am_onetype(ty, sm))))
    case o : Op => ap_mapping_opap(o, Nil, sm, forbs)
    case Ap(o : Op, args) if o != globalsig.ite_op && !(typ == globalsig.bool_sort && args.forall(_.typ == globalsig.bool_sort) &&
                                                       !sm.exists(m => m.opmapp && m.op == o)) && o != globalsig.eq_op =>
      ap_mapping_opap(o, args, sm, forbs)
    case Ap(f, List(b, t1, t2)) if f == globalsig.ite_op =>
      val (ps1, ts1) = t1.ap_mapping_term(sm, forbs)
      val (ps2, ts2) = t2.ap_mapping_term(sm, forbs ::: ps1.flatMap(_.vars_prog))
      if (ps1.nonEmpty || ps2.nonEmpty) throw Typeerror(List(lformat("apply mapping: call in a branch of ~A", this)))
      val mb = b.ap_mapping_fma(sm)
      (Nil, ts1.lazyZip(ts2).map((a, c) => Ap(f, List(mb, a, c))))
    case Ap(f, args) if !f.opp =>
      val (fps, mf) = f.ap_mapping_term(sm, forbs)
      val (aps, margs) = ap_mapping_terms(args, sm, forbs ::: fps.flatMap(_.vars_prog))
      (fps ::: aps, List(Ap(am_single(mf), margs)))
    case _ if typ == globalsig.bool_sort => (Nil, List(ap_mapping_fma(sm)))
    case Lambda(vl, e) => (Nil, List(Lambda(vl.ap_simplemapping(sm), am_single(e.ap_mapping_term(sm, forbs) match {
      case (Nil, es) => es
      case _ => throw Typeerror(List(lformat("apply mapping: call under lambda in ~A", this)))
    }))))
    case _ => throw Typeerror(List(lformat("apply mapping undefined for ~A", this)))
  }

  private def ap_mapping_terms(args : List[Expr], sm : List[Symmap], forbs : List[Xov]) : (List[Prog], List[Expr]) =
    args.foldLeft((List[Prog](), List[Expr]())) { case ((ps, es), a) =>
      val (aps, aes) = a.ap_mapping_term(sm, forbs ::: ps.flatMap(_.vars_prog))
      (ps ::: aps, es ::: aes)
    }

  private def ap_mapping_opap(o : Op, args : List[Expr], sm : List[Symmap], forbs : List[Xov]) : (List[Prog], List[Expr]) = {
    val (aps, margs) = ap_mapping_terms(args, sm, forbs)
    sm.collectFirst { case m if m.opmapp && m.op == o => m.mapexprorproclist } match {
      case Some(List(Isproc(p))) =>
        val restypes = (if (args.isEmpty) o.typ else o.typ.typ).ap_mapping(sm)
        val forbs1 = forbs ::: aps.flatMap(_.vars_prog)
        val ys = restypes.foldLeft(List[Xov]())((ys, ty) => ys :+ defnewsig.newxov("y", ty, false, forbs1 ::: ys))
        val apl = if (p.mode.moutparams.nonEmpty) Apl(margs, Nil, ys) else Apl(margs, ys, Nil)
        (aps :+ Call(p, apl), ys)
      case Some(targets) =>
        (aps, targets.map {
          case Isexpr(l : Lambda) if args.nonEmpty => l.lambdaexpr.subst(l.vl.varlist1, margs, true, false)
          case Isexpr(e) => if (args.isEmpty) e else Ap(e, margs)
          case _ => throw Typeerror(List(lformat("apply mapping: ~A is mapped to a tuple of procedures", o)))
        })
      case None =>
        val ty = am_onetype(o.typ, sm)
        val mo = if (ty == o.typ) o else Op(o.opsym, ty, o.prioint, o.rwsyms)
        (aps, List(if (args.isEmpty) mo else Ap(mo, margs)))
    }
  }

  /** The restriction of the mapped variables of a variable whose sort is restricted; true for none. */
  private def am_restriction(x : Xov, sm : List[Symmap]) : Expr = am_mapsort(x.typ, sm) match {
    case Some(m) if !m.restrictprd.truep => Ap(m.restrictprd, x.ap_simplemapping_xov(sm))
    case _ => globalsig.bool_true
  }

  /** The mapped formula; calls computing operations mapped to procedures precede the atoms. */
  def ap_mapping_fma(sm : List[Symmap]) : Expr = this match {
    case Ap(f, args) if f.opp && f != globalsig.eq_op && f != globalsig.ite_op && args.forall(_.typ == globalsig.bool_sort) &&
                        typ == globalsig.bool_sort && !sm.exists(m => m.opmapp && m.op == f) =>
      Ap(f, args.map(_.ap_mapping_fma(sm)))
    case All(vl, f) =>
      val r = vl.varlist1.map(am_restriction(_, sm)).filterNot(_.truep)
      val mf = f.ap_mapping_fma(sm)
      All(vl.ap_simplemapping(sm), if (r.isEmpty) mf else mkimp(r.reduceRight(mkcon), mf))
    case Ex(vl, f) =>
      val r = vl.varlist1.map(am_restriction(_, sm)).filterNot(_.truep)
      val mf = f.ap_mapping_fma(sm)
      Ex(vl.ap_simplemapping(sm), (r :+ mf).reduceRight(mkcon))
    case _ if !(app || xovp || opp || numeralp) =>
      throw Typeerror(List(lformat("apply mapping undefined for ~A", this)))
    case _ =>
      val forbs = vars_expr
      val (ps, atom) = this match {
        case Ap(f, List(a, b)) if f == globalsig.eq_op =>
          val (ps1, as) = a.ap_mapping_term(sm, forbs)
          val (ps2, bs) = b.ap_mapping_term(sm, forbs ::: ps1.flatMap(_.vars_prog))
          val eqprd = am_mapsort(a.typ, sm).map(_.eqprd).filterNot(_.truep)
          (ps1 ::: ps2, eqprd match {
            case Some(prd) => Ap(prd, as ::: bs)
            case None => exprfuns.mk_con_equation(as, bs)
          })
        case _ => val (ps, es) = ap_mapping_term(sm, forbs); (ps, am_single(es))
      }
      if (ps.isEmpty) atom else Dia(ps.reduceRight(Comp(_, _)), atom)
  }

  /** The mapped formula of a mapping whose operations here are mapped to expressions only. */
  def ap_simplemapping_fma(sm : List[Symmap]) : Expr =
    sigentries_expr.find(e => sm.exists(m => m.opmapp && m.op == e && m.mapexprorproclist.exists(_.isprocp))) match {
      case Some(o) => throw Typeerror(List(lformat("apply mapping: ~A is mapped to a procedure in ~A", o, this)))
      case None => ap_mapping_fma(sm)
    }

  /** The formula with the leading programs that only skip removed: ⟨skip⟩ φ and [skip] φ become φ. */
  def remprogops(inprogp : Boolean) : Expr = this match {
    case _ if progfmap && prog == Skip => fma.remprogops(inprogp)
    case _ if openparts.isDefined => mapparts(_.remprogops(inprogp))
    case All(vl, f) => val r = f.remprogops(inprogp); if (r eq f) this else All(vl, r)
    case Ex(vl, f) => val r = f.remprogops(inprogp); if (r eq f) this else Ex(vl, r)
    case _ => this
  }

  /** The calls that compute the mapped term (skip for none) and the tuple of mapped terms. */
  def apply_mapping(mapping : Mapping, spvars : List[Xov], avars : List[Xov]) : (Prog, List[Expr]) = {
    val (ps, es) = ap_mapping_term(mapping.extsymmaplist, vars_expr ::: spvars ::: avars)
    (ps.reduceRightOption(Comp(_, _)).getOrElse(Skip), es)
  }

  /** The operations and variables of the expression, as signature entries. */
  def sigentries_expr : List[kiv.signature.Sigentry] = this match {
    case o : Op => List(o)
    case x : Xov => List(x)
    case _ if openparts.isDefined => openparts.get.flatMap(_.sigentries_expr).distinct
    case _ if allp || exp => (vl.varlist1 ::: fma.sigentries_expr).distinct
    case _ if lambdap => (vl.varlist1 ::: lambdaexpr.sigentries_expr).distinct
    case _ => vars_expr
  }
}

trait ApplyMappingXov { this: Xov =>
  /** No program is needed to map a variable: the variables it is mapped to. */
  def ap_mapping(symmaplist : List[Symmap]) : (Option[Prog], List[Xov]) = (None, ap_simplemapping_xov(symmaplist))
}

trait ApplyMappingVdecl { this: Vdecl =>
  def remprogops : Vdecl = this match {
    case Vardecl(x, t) => val r = t.remprogops(false); if (r eq t) this else Vardecl(x, r)
    case _ => this
  }

  /** One declaration per variable the declared variable is mapped to. */
  def ap_simplemapping(symmaplist : List[Symmap]) : List[Vdecl] = {
    val xs = vari.ap_simplemapping_xov(symmaplist)
    this match {
      case Vardecl(_, t) => t.ap_mapping_term(symmaplist, vari :: t.vars_expr) match {
        case (Nil, ts) => xs.lazyZip(ts).map(Vardecl(_, _))
        case _ => throw Typeerror(List(lformat("apply mapping: call needed in ~A", this)))
      }
      case _ => xs.map(Rvardecl(_))
    }
  }

  /** The calls that compute the initial values (if any) and the mapped declarations. */
  def ap_mapping(symmaplist : List[Symmap]) : (Option[Prog], List[Vdecl]) = {
    val xs = vari.ap_simplemapping_xov(symmaplist)
    this match {
      case Vardecl(_, t) =>
        val (ps, ts) = t.ap_mapping_term(symmaplist, vari :: t.vars_expr)
        (ps.reduceRightOption(Comp(_, _)), xs.lazyZip(ts).map(Vardecl(_, _)))
      case _ => (None, xs.map(Rvardecl(_)))
    }
  }
}

object applymapping {
  /** The composition of the two programs, either of which may be missing. */
  def mkcompound(p1 : Option[Prog], p2 : Option[Prog]) : Option[Prog] = (p1, p2) match {
    case (None, _) => p2
    case (_, None) => p1
    case (Some(a), Some(b)) => Some(Comp(a, b))
  }
}
