package kiv.parser

import kiv.basic.Failure

object ApplySubstitution {
  /** Replaces the bound system type variables of pretype, repeatedly, since bindings may hold others. */
  def applySubst(pretype : PreType)(subst : Substitution) : PreType = pretype match {
    case stv : PreSysTyOv => subst.get(stv) match {
      case Some(ty) if ty != stv => applySubst(ty)(subst)
      case _ => stv
    }
    case PreFuntype(tys, ty) => PreFuntype(tys.map(applySubst(_)(subst)), applySubst(ty)(subst))
    case PreTyCo(tyco, tys) => PreTyCo(tyco, tys.map(applySubst(_)(subst)))
    case _ => pretype
  }

  def containsSysTyOv(pretype : PreType) : Boolean = pretype match {
    case _ : PreSysTyOv => true
    case PreFuntype(tys, ty) => (ty :: tys).exists(containsSysTyOv)
    case PreTyCo(_, tys) => tys.exists(containsSysTyOv)
    case _ => false
  }

  /** The type with the substitution applied; fails when a system type variable is left. */
  def applySubstComplete(pretype : PreType)(subst : Substitution) : PreType = {
    val res = applySubst(pretype)(subst)
    if (containsSysTyOv(res)) throw Failure else res
  }
}
