package kiv.spec

import kiv.basic.Typeerror
import kiv.expr._
import kiv.printer.prettyprint.lformat

/** Renaming of sorts, operations and variables by a morphism; unchanged parts stay the same objects. */
trait ApplyMorphismType { this: Type =>
  /** The renamed sort of a sort; a sort that is not renamed stays itself. */
  def ap_morphism_sort(mo : Morphism) : Type =
    mo.symrenlist.collectFirst { case r if r.sortrenp && r.sort == this => r.rensort }.getOrElse(this)

  def ap_morphism(mo : Morphism) : Type = this match {
    case _ if sortp => ap_morphism_sort(mo)
    case Funtype(ts, t) =>
      val (rts, rt) = (ts.map(_.ap_morphism(mo)), t.ap_morphism(mo))
      if (rts == ts && (rt eq t)) this else Funtype(rts, rt)
    case TyAp(c, ts) => val rts = ts.map(_.ap_morphism(mo)); if (rts == ts) this else TyAp(c, rts)
    case _ => this
  }

  def apply_morphism(mo : Morphism) : Type = ap_morphism(mo)
}

trait ApplyMappingType { this: Type =>
  /** The types this is mapped to: a sort to its tuple of types, a function type to one type. */
  def ap_mapping(symmaplist : List[Symmap]) : List[Type] = this match {
    case _ if sortp => symmaplist.collectFirst { case m if m.sortmapp && m.sort == this => m.maptypelist }.getOrElse(List(this))
    case Funtype(ts, t) => t.ap_mapping(symmaplist) match {
      case List(rt) => List(Funtype(ts.flatMap(_.ap_mapping(symmaplist)), rt))
      case _ => throw Typeerror(List(lformat("Result sort of ~A mapped to a tuple", this)))
    }
    case _ => List(this)
  }

  def apply_mapping(mapping : Mapping) : List[Type] = ap_mapping(mapping.extsymmaplist)
}

trait ApplyMorphismXov { this: Xov =>
  def ap_morphism_xov(mo : Morphism) : Xov =
    mo.symrenlist.collectFirst { case r if r.varrenp && r.vari == this => r.renvar }.getOrElse {
      val ty = typ.ap_morphism(mo)
      if (ty eq typ) this else Xov(xovsym, ty, flexiblep)
    }

  /** The variables this is mapped to: those of its map, else itself with its type mapped to one type. */
  def ap_simplemapping_xov(symmaplist : List[Symmap]) : List[Xov] =
    symmaplist.collectFirst { case m if m.varmapp && m.vari == this => m.mapvarlist }.getOrElse {
      typ.ap_mapping(symmaplist) match {
        case List(ty) => List(if (ty == typ) this else Xov(xovsym, ty, flexiblep))
        case _ => throw Typeerror(List(lformat("No mapping for variable ~A", this)))
      }
    }
}

trait ApplyMorphismOp { this: Op =>
  /** The renamed operation; one that is not renamed keeps its symbol, with its type renamed. */
  def ap_morphism_op(mo : Morphism) : Op = ap_morphism(mo) match {
    case o : Op => o
    case e => throw Typeerror(List(lformat("Operation ~A renamed to non-operation ~A", this, e)))
  }
}

trait ApplyMorphismExpr { this: Expr =>
  def ap_morphism(mo : Morphism) : Expr = this match {
    case p : POp => p.ap_morphism_pop(mo)
    case o : Op =>
      mo.symrenlist.collectFirst { case r if r.oprenp && r.op == o => r.renop }.getOrElse {
        val ty = typ.ap_morphism(mo)
        if (ty eq typ) this else Op(opsym, ty, prioint, o.rwsyms)
      }
    case x : Xov => x.ap_morphism_xov(mo)
    case Numint(n, ty) => val rty = ty.ap_morphism(mo); if (rty eq ty) this else Numint(n, rty)
    case Numstring(s, ty) => val rty = ty.ap_morphism(mo); if (rty eq ty) this else Numstring(s, rty)
    case _ if openparts.isDefined => mapparts(_.ap_morphism(mo))
    case OldXov(x) => val r = x.ap_morphism_xov(mo); if (r eq x) this else OldXov(r)
    case Prime(x) => val r = x.ap_morphism(mo); if (r eq x) this else Prime(r)
    case Dprime(x) => val r = x.ap_morphism(mo); if (r eq x) this else Dprime(r)
    case All(v, f) => All(v.ap_morphism(mo), f.ap_morphism(mo))
    case Ex(v, f) => Ex(v.ap_morphism(mo), f.ap_morphism(mo))
    case Lambda(v, f) => Lambda(v.ap_morphism(mo), f.ap_morphism(mo))
    case _ if progfmap => mkprogfma(prog.ap_morphism(mo), fma.ap_morphism(mo))
    case _ => throw Typeerror(List(lformat("ap_morphism undefined for ~A", this)))
  }

  /** ap_morphism, with the variables whose types are renamed renamed to fresh ones of the new types. */
  def apply_morphism(mo : Morphism) : Expr = {
    val sortrens = mo.symrenlist.collect { case r : Sortren => r }
    val varrens = mo.symrenlist.collect { case r : Varren => r }
    ap_morphism(Morphism(mo.symrenlist ::: applymorphism.new_varrenlist(sortrens, varrens, vars_expr)))
  }
}
