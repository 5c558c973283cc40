/*
 * Renames the symbols of specification elements under a Morphism: parameter operations, variable
 * lists, variable declaration lists, abstractions, signatures and formula lists. Each list case
 * maps its elements with smapcar and compares the result with the input by reference, returning
 * the same object when nothing changed so untouched structure stays shared. Metavariable cases
 * (Vlmv, Vdlmv, Flmv) are returned as they are.
 */
package kiv.spec

import kiv.expr._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.prog._
import kiv.signature._
import kiv.util.ScalaExtensions._

trait ApplyMorphismPOp { self: POp =>
  /**
   * Yields the operations this POp becomes: one renamed op for a plain renaming, or every op of
   * renoplist for an extended one; if orl takes its fallback, the result is List(this).
   */
  def apply_extmorphism_pop (morphism : Morphism) : List[POp] =
    orl(
      () => {val res = find ((x: Symren) => (x.oprenp || x.extoprenp) && x.op == this,morphism.symrenlist)
             if (res.oprenp) List(res.renop.asInstanceOf[POp]) else res.renoplist.map(x => x.asInstanceOf[POp])},
      () => List(this)
    )

  /* Zu einem POp, der in morphism umbenannt wird, seinen neuen Namen in morphism zurückgeben. */
  def ap_morphism_pop (morphism : Morphism) =
    // Unlike apply_extmorphism_pop, only plain renamings count, and the op is matched by reference
    // (eq) rather than ==.
    orl(() => {val res = find ((x: Symren) => x.oprenp && (x.op eq this), morphism.symrenlist)
               res.renop.asInstanceOf[POp] },
        () => this)
}

trait ApplyMorphismVl { self: Vl =>
  def ap_morphism (morphism : Morphism) : Vl = this match {
    case Vlmv(s) => this
    case Vl1(_) => Vl1(smapcar((vari: Xov) => vari.ap_morphism_xov (morphism), varlist1))
    case Vl3(_, vlmv, _) =>
      val svarlist1i = smapcar((vari: Xov) => vari.ap_morphism_xov (morphism), varlist1)
      val svarlist2i = smapcar((vari: Xov) => vari.ap_morphism_xov (morphism), varlist2)
      // Both lists must come back reference-equal to keep this; otherwise a new Vl3 is built
      // around the same metavariable.
      if((varlist1 eq svarlist1i) && (varlist2 eq svarlist2i)) this else Vl3(svarlist1i, vlmv, svarlist2i)
  }
}

trait ApplyMorphismVdl { self: Vdl  =>
  def ap_morphism (morphism : Morphism) : Vdl  = this match {
    case Vdlmv(s) => this
    case Vdl1(vdecllist1) =>
      val svdeclli = smapcar((vdecl: Vdecl) => vdecl.ap_morphism (morphism), vdecllist1)
      if(vdecllist1 eq svdeclli) this else Vdl1(svdeclli)
    case Vdl3(vdecllist1, vdlmv, vdecllist2) =>
      val svdeclli1 = smapcar((vdecl: Vdecl) => vdecl.ap_morphism (morphism), vdecllist1)
      val svdeclli2 = smapcar((vdecl: Vdecl) => vdecl.ap_morphism (morphism), vdecllist2)
      if((vdecllist1 eq svdeclli1) && (vdecllist2 eq svdeclli2)) this else Vdl3(svdeclli1, vdlmv, svdeclli2)
  }
}

trait ApplyMorphismAbstraction { self: Abstraction =>
  def ap_morphism (morphism : Morphism) : Abstraction = this match {
    case Abstractionc(fpl, prog, _, _, _) =>
      val sfpl = fpl.ap_morphism(morphism);
      val sprog = prog.ap_morphism(morphism)
      // Keeping this when neither parameters nor program changed avoids rebuilding through
      // mkabstractionc.
      if((prog eq sprog) && (fpl eq sfpl)) this
      else abstractionconstr.mkabstractionc(sfpl, sprog)
  }
}

trait ApplyMorphismAnysignature { self: Anysignature =>
  /* Apply-Morphism fuer Signaturen. const/funct, prdct/funct-clash ?*/
  def ap_morphism (obj : Morphism) : Anysignature = {
    // smapcan flattens, because one sort may map to several sorts through sortsoftype.
    val rensortlist = smapcan ((so: Sort) => so.ap_morphism_sort (obj).sortsoftype.map(_.asInstanceOf[Sort]), sortlist)
    // filterType[Op] drops any renamed constant that is not an Op, so such a constant leaves
    // constlist.
    val renconstlist = (smapcar ((expr: Op) => expr.ap_morphism (obj), constlist)).filterType[Op]
    val renfctlist = smapcar ((fct: Op) => fct.ap_morphism_op (obj), fctlist)
    val renprdlist = smapcar ((prd: Op) => prd.ap_morphism_op (obj), prdlist)
    val renproclist = smapcar ((proc: Proc) => proc.ap_morphism (obj), proclist)
    val renvarlist = smapcar ((vari: Xov) => vari.ap_morphism_xov (obj), varlist)
    // A new Signature is built only when at least one of the six lists changed.
    if ((sortlist eq rensortlist) && (constlist eq renconstlist) && (fctlist eq renfctlist) && (prdlist eq renprdlist) &&
        (proclist eq renproclist) && (varlist eq renvarlist)) this
    else new Signature(rensortlist, renconstlist, renfctlist, renprdlist, renproclist, renvarlist)
  }

}

trait ApplyMorphismFl { self: Fl =>
  def ap_morphism (morphism : Morphism) : Fl = this match {
    case Flmv(s) => this
    case Fl1(fmalist1) =>
      val sfmalist = smapcar ((x: Expr) => x.ap_morphism(morphism), fmalist1)
      if(fmalist1 eq sfmalist) this else Fl1(sfmalist)
    case Fl3(fmalist1, flmv, fmalist2) =>
      val sfmlist1 = smapcar ((x: Expr) => x.ap_morphism(morphism), fmalist1)
      val sfmlist2 = smapcar ((x: Expr) => x.ap_morphism(morphism), fmalist2)
      // As in the Vl and Vdl cases, the metavariable flmv is carried over unrenamed.
      if((fmalist1 eq sfmlist1) && (fmalist2 eq sfmlist2)) this else Fl3(sfmlist1, flmv, sfmlist2)
  }
}
