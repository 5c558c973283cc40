package kiv.spec

import kiv.expr.{Expr, Xov}
import kiv.expr.FormulaPattern.Imp
import kiv.proof.Seq
import kiv.signature.{defnewsig, globalsig}

/** Renaming and mapping of sequents (axioms and lemmas) of a specification. */
trait ApplyMappingSeq { this: Seq =>
  private def fmas = ant ::: suc

  /** ap_morphism of all formulas, with variables whose types are renamed renamed to fresh ones. */
  def apply_morphism(morph : Morphism) : Seq = {
    val sortrens = morph.symrenlist.collect { case r : Sortren => r }
    val varrens = morph.symrenlist.collect { case r : Varren => r }
    val mo = Morphism(morph.symrenlist ::: applymorphism.new_varrenlist(sortrens, varrens, fmas.flatMap(_.vars_expr).distinct))
    Seq(ant.map(_.ap_morphism(mo)), suc.map(_.ap_morphism(mo)))
  }

  def apply_morphism_axiom(morph : Morphism) : Seq = apply_morphism(morph)

  /**
   * The mapped sequents. A variable mapped to a tuple without a map of its own gets variables of
   * the tuple's types, taken from avars where possible, else fresh. The antecedent loses formulas
   * mapped to true; a single equation (or implication to one) in the succedent that became a
   * conjunction gives one sequent per conjunct.
   */
  def apply_mapping(mapping : Mapping, spvars : List[Xov], avars : List[Xov]) : List[Seq] = {
    val sm0 = mapping.extsymmaplist
    val vars = fmas.flatMap(_.vars_expr).distinct
    val (varmaps, _) = vars.foldLeft((List[Symmap](), vars ::: spvars)) { case ((maps, used), x) =>
      val tys = x.typ.ap_mapping(sm0)
      if (sm0.exists(m => m.varmapp && m.vari == x) || tys == List(x.typ)) (maps, used)
      else {
        val ys = tys.foldLeft(List[Xov]())((ys, ty) => ys :+ avars.find(v => v.typ == ty && !used.contains(v) && !ys.contains(v))
          .getOrElse(defnewsig.newxov(x.xovsym.name, ty, x.flexiblep, used ::: ys)))
        (maps :+ Varmap(x, ys, ""), used ::: ys)
      }
    }
    val sm = sm0 ::: varmaps
    val mant = ant.map(_.ap_mapping_fma(sm)).filterNot(_.truep)
    val msuc = suc.map(_.ap_mapping_fma(sm))
    (suc, msuc) match {
      case (List(phi), List(sphi)) =>
        val sphis =
          if (phi.eqp && sphi.conp) sphi.split_conjunction
          else if (phi.impp && phi.fma2.eqp && sphi.impp && sphi.fma2.conp) sphi.fma2.split_conjunction.map(Imp(sphi.fma1, _))
          else List(sphi)
        sphis.map(f => Seq(mant, List(f)))
      case _ => List(Seq(mant, msuc))
    }
  }

  def apply_mapping_axiom(mapping : Mapping, spvars : List[Xov], avars : List[Xov]) : List[Seq] =
    apply_mapping(mapping, spvars, avars)
}
