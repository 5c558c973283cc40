/*
 * Applies a symbol mapping (a list of Symmap entries) to variable-declaration lists, formula lists
 * and variable lists, and builds the signature that a mapping yields from a source signature. The
 * list traits mostly keep the same shape: they map each element, then return the receiver itself
 * when nothing changed, so unchanged structures are shared rather than rebuilt. Succedent formula
 * lists may split into several lists, antecedent lists drop formulas that became true, and
 * declaration mappings may also produce a program that is threaded back to the caller. The
 * signature step fills in identity mappings for unmapped symbols before collecting the target
 * sorts, operations, procedures and variables.
 */
package kiv.spec

import kiv.basic.Brancherror
import kiv.expr.{Expr, Fl, Fl1, Fl3, Flmv, Type, Vl, Vl1, Vl3, Vlmv, Xov}
import kiv.expr.FormulaPattern.Imp
import kiv.module.{Exprorproc, Isexpr}
import kiv.printer.prettyprint
import kiv.prog.{Prog, Vdecl, Vdl, Vdl1, Vdl3, Vdlmv}
import kiv.signature.{Anysignature, Currentsig, Signature, globalsig, sigdefconstrs}
import kiv.util.{basicfuns, destrfuns, primitive}



trait ApplyMappingVdl { self: Vdl =>

  /**
   * Uses reference identity (eq) on the mapped list, so the receiver is returned without
   * allocation when every declaration gave back itself; a metavariable list is left as is, while
   * Vdl3 is rejected with a type error.
   */
  def remprogops : Vdl = {
    this match {
      case Vdl1(vdecllist1) =>
        val svdecllist = vdecllist1.map(_.remprogops)
        if (vdecllist1 eq svdecllist) this else Vdl1(svdecllist)
      case Vdlmv(_) => this
      case Vdl3(_, _, _) =>
        throw basicfuns.mktypeerror(List("remprogops called with vdl3"))
    }
  }
  /**
   * Each declaration may map to several declarations; ndmapcan concatenates the per-declaration
   * lists, so one declaration of a split sort can become two. Unlike remprogops this compares
   * structurally (==).
   */
  def ap_simplemapping(symmaplist : List[Symmap]) : Vdl = {
    this match {
      case Vdl1(vdecllist1) =>
        val svdecllist = primitive.ndmapcan((vdecl : Vdecl) => vdecl.ap_simplemapping(symmaplist), vdecllist1)
        if (vdecllist1 == svdecllist) this else Vdl1(svdecllist)
      case Vdlmv(_) =>
        throw basicfuns.mktypeerror(List("apply mapping called with vdlmv"))
      case Vdl3(_, _, _) =>
        throw basicfuns.mktypeerror(List("apply mapping called with vdl3"))
    }
  }
  /**
   * Each declaration returns an optional program plus its mapped declarations. The programs are
   * folded left to right with mkcompound starting from None, and the declaration lists are
   * concatenated; the pair (None, this) is returned only when no program arose and the
   * declarations are structurally unchanged.
   */
  def ap_mapping(symmaplist : List[Symmap]) : (Option[Prog], Vdl) = {
    if (vdl1p) {
      val svdecllist = vdecllist1.map(_.ap_mapping(symmaplist))
      // combine the programs produced by the single declarations
      val resprog = svdecllist.foldLeft(None : Option[Prog])((pcomp, p) => applymapping.mkcompound(pcomp, p._1))
      val resvdecls = primitive.ndmapcan((p : (Option[Prog], List[Vdecl])) => p._2, svdecllist)
      if (resprog == None && vdecllist1 == resvdecls) (None, this)
      else (resprog, Vdl1(resvdecls))
    } else if (vdlmvp) {
      throw basicfuns.mktypeerror(List("apply mapping called with vdlmv"))
    } else if (vdl3p) {
      throw basicfuns.mktypeerror(List("apply mapping called with vdl3"))
    } else
      throw new Brancherror
  }
}
trait ApplyMappingFl { self: Fl =>
  /**
   * Maps every formula with remprogops(false); in Fl3 the metavariable in the middle is kept and
   * only the two concrete lists are rewritten.
   */
  def remprogops : Fl = {
    this match {
      case Fl1(fmalist1) =>
        val sfmlist = primitive.smapcar((x : Expr) => x.remprogops(false), fmalist1)
        if (fmalist1 eq sfmlist) this else Fl1(sfmlist)
      case Fl3(fmalist1, flmv, fmalist2) =>
        val sfmlist1 = primitive.smapcar((x : Expr) => x.remprogops(false), fmalist1)
        val sfmlist2 = primitive.smapcar((x : Expr) => x.remprogops(false), fmalist2)
        if ((fmalist1 eq sfmlist1) && (fmalist2 eq sfmlist2)) this else Fl3(sfmlist1, flmv, sfmlist2)
      case Flmv(_) => this
    }
  }
  /**
   * Only the first formula is checked for splitting, and only when the mapping changed something;
   * an empty list compares equal to its mapping, so head is never taken on it. Example: head a = b
   * mapping to c1 ∧ c2 with rest [r] gives [Fl1(c1 :: r), Fl1(c2 :: r)], one succedent per
   * conjunct.
   */
  def ap_simplemapping_flsuc(symmaplist : List[Symmap]) : List[Fl] = {
    this match {
      case Fl1(fmalist1) =>
        val sfmalist = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist1)
        if (fmalist1 == sfmalist) List(this)
        else {
          val sphi = sfmalist.head
          val phi = fmalist1.head
          val rest = sfmalist.tail
          // a mapped equation (or implication to one) that became a conjunction is split into several succedents
          val sphis : List[Expr] =
            if (phi.app && phi.fct == globalsig.eq_op && sphi.conp)
              sphi.split_conjunction
            else if (phi.impp && phi.fma2.app && phi.fma2.fct == globalsig.eq_op && sphi.impp && sphi.fma2.conp)
              // For an implication phi → (a = b) mapped to psi → (c1 ∧ c2), the premise is copied
              // into each piece, giving psi → c1 and psi → c2.
              sphi.fma2.split_conjunction.map(sphi2 => Imp(sphi.fma1, sphi2))
            else List(sphi)
          sphis.map(a_sphi => Fl1(a_sphi :: rest))
        }
      // Lists with a metavariable are never split; the result is always a one-element list.
      case Fl3(fmalist1, flmv, fmalist2) =>
        val sfmlist1 = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist1)
        val sfmlist2 = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist2)
        List(if (fmalist1 == sfmlist1 && fmalist2 == sfmlist2) this else Fl3(sfmlist1, flmv, sfmlist2))
      case Flmv(_) => List(this)
    }
  }
  /**
   * Formulas that became true after mapping are removed, since in an antecedent they add nothing;
   * when nothing changed the receiver is returned even if it already holds true formulas.
   */
  def ap_simplemapping_flant(symmaplist : List[Symmap]) : Fl = {
    this match {
      case Fl1(fmalist1) =>
        val sfmalist = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist1)
        if (fmalist1 == sfmalist) this
        else Fl1(sfmalist.filterNot(_.truep))
      case Fl3(fmalist1, flmv, fmalist2) =>
        val sfmlist1 = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist1)
        val sfmlist2 = primitive.smapcar((x : Expr) => x.ap_simplemapping_fma(symmaplist), fmalist2)
        if (fmalist1 == sfmlist1 && fmalist2 == sfmlist2) this
        else Fl3(sfmlist1.filterNot(_.truep), flmv, sfmlist2.filterNot(_.truep))
      case Flmv(_) => this
    }
  }
  /**
   * Same splitting rule as ap_simplemapping_flsuc, but each formula is mapped with ap_mapping_fma.
   */
  def ap_mapping_flsuc(symmaplist : List[Symmap]) : List[Fl] = {
    this match {
      case Fl1(fmalist1) =>
        val sfmalist = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist1)
        if (fmalist1 == sfmalist) List(this)
        else {
          val sphi = sfmalist.head
          val phi = fmalist1.head
          val rest = sfmalist.tail
          val sphis : List[Expr] =
            if (phi.app && phi.fct == globalsig.eq_op && sphi.conp)
              sphi.split_conjunction
            else if (phi.impp && phi.fma2.app && phi.fma2.fct == globalsig.eq_op && sphi.impp && sphi.fma2.conp)
              sphi.fma2.split_conjunction.map(sphi2 => Imp(sphi.fma1, sphi2))
            else List(sphi)
          sphis.map(a_sphi => Fl1(a_sphi :: rest))
        }
      case Fl3(fmalist1, flmv, fmalist2) =>
        val sfmlist1 = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist1)
        val sfmlist2 = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist2)
        List(if (fmalist1 == sfmlist1 && fmalist2 == sfmlist2) this else Fl3(sfmlist1, flmv, sfmlist2))
      case Flmv(_) => List(this)
    }
  }
  /**
   * Same filtering rule as ap_simplemapping_flant, using ap_mapping_fma.
   */
  def ap_mapping_flant(symmaplist : List[Symmap]) : Fl = {
    this match {
      case Fl1(fmalist1) =>
        val sfmalist = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist1)
        if (fmalist1 == sfmalist) this
        else Fl1(sfmalist.filterNot(_.truep))
      case Fl3(fmalist1, flmv, fmalist2) =>
        val sfmlist1 = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist1)
        val sfmlist2 = primitive.smapcar((x : Expr) => x.ap_mapping_fma(symmaplist), fmalist2)
        if (fmalist1 == sfmlist1 && fmalist2 == sfmlist2) this
        else Fl3(sfmlist1.filterNot(_.truep), flmv, sfmlist2.filterNot(_.truep))
      case Flmv(_) => this
    }
  }
}
trait ApplyMappingVl { self: Vl =>
  /**
   * Each variable may map to several variables, which are concatenated; a new Vl1 is always built,
   * and lists containing a metavariable fail.
   */
  def ap_simplemapping(symmaplist : List[Symmap]) : Vl = {
    this match {
      case Vl1(_) =>
        Vl1(primitive.ndmapcan((x : Xov) => x.ap_simplemapping_xov(symmaplist), varlist1))
      case Vlmv(_) => throw basicfuns.fail
      case Vl3(_, _, _) => throw basicfuns.fail
    }
  }
  def ap_mapping(symmaplist : List[Symmap]) : Vl = {
    this match {
      case Vl1(_) =>
        // Only the variable part (._2) of each variable's mapping result is kept; the first
        // component is discarded.
        Vl1(primitive.ndmapcan((x : Xov) => x.ap_mapping(symmaplist)._2, varlist1))
      case Vlmv(_) => throw basicfuns.fail
      case Vl3(_, _, _) => throw basicfuns.fail
    }
  }
}


trait ApplyMappingAnysignature { self: Anysignature =>
  /**
   * Symmaps are matched to symbols by reference identity (eq), not by equality. An unmapped
   * operation, procedure or variable gets an identity map only when its type or mode maps to
   * itself; otherwise a type error names the symbol. Errors surface in the order sorts,
   * operations, procedures, variables.
   */
  def apply_mapping(mapping : Mapping, avars : List[Xov]) : Anysignature = {
    val symmapli = mapping.extsymmaplist
    // symbols without an explicit mapping are mapped to themselves
    val sortmaps = sortlist.map(asort =>
      basicfuns.orl(primitive.find((symmap : Symmap) => symmap.sortmapp && (symmap.sort eq asort), symmapli),
                    new Sortmap(asort, List(asort), globalsig.bool_true, globalsig.bool_true, "")))
    val opmaps = (constlist ::: fctlist ::: prdlist).map(anop =>
      basicfuns.orl(primitive.find((symmap : Symmap) => symmap.opmapp && (symmap.op eq anop), symmapli),
                    if (anop.typ.ap_mapping(symmapli) == List(anop.typ))
                      new Opmap(anop, List(new Isexpr(anop)), "")
                    else
                      throw basicfuns.mktypeerror(List(prettyprint.lformat("apply-mapping-signature:No mapping found for operation ~A~%", anop)))))
    val procmaps = proclist.map(aproc =>
      basicfuns.orl(primitive.find((symmap : Symmap) => symmap.procmapp && (symmap.proc eq aproc), symmapli),
                    if (aproc.mode.ap_mapping(symmapli) == aproc.mode)
                      new Procmap(aproc, aproc, "")
                    else
                      throw basicfuns.mktypeerror(List(prettyprint.lformat("apply-mapping-signature:No mapping found for procedure ~A~%", aproc)))))
    val varmaps = varlist.map(avar =>
      basicfuns.orl(primitive.find((symmap : Symmap) => symmap.varmapp && (symmap.vari eq avar), symmapli),
                    if (avar.typ.ap_mapping(symmapli) == List(avar.typ))
                      new Varmap(avar, List(avar), "")
                    else
                      throw basicfuns.mktypeerror(List(prettyprint.lformat("apply-mapping-signature:No mapping found for variable ~A~%", avar)))))
    val zz = Nil
    // Folds the current-signature collector over every target expression or procedure of every
    // operation map, starting from the empty signature, to gather the operations, variables and
    // procedures that the targets use.
    val opsandvsandprocs = Currentsig.cursig_list((x : Symmap, sht : Currentsig) =>
      Currentsig.cursig_list((e : Exprorproc, cs : Currentsig) => e.cursig(cs), x.mapexprorproclist, sht),
      opmaps, Currentsig.empty_currentsig)
    val mapoplist = opsandvsandprocs.oplist
    // Variables from the variable maps come first, then those found in operation targets, with
    // duplicates removed.
    val mapvarlist = primitive.remove_duplicates(destrfuns.nconc(primitive.ndmapcan((x : Symmap) => x.mapvarlist, varmaps),
                                                                 opsandvsandprocs.xovlist))
    val mapproclist = primitive.remove_duplicates(destrfuns.nconc(procmaps.map(_.mapproc), opsandvsandprocs.proclist))
    // The collected operations are split by kind into constants, functions and predicates for the
    // Signature constructor.
    val mapconstlist = mapoplist.filter(_.constp)
    val mapfctlist = mapoplist.filter(_.fctp)
    val mapprdlist = mapoplist.filter(_.prdp)
    // Sorts are taken from the target types of all sort maps, so the new signature contains
    // exactly the sorts reachable through those types.
    val sos = primitive.remove_duplicates(primitive.mapcan((x : Type) => x.sortsoftype,
                                                           primitive.ndmapcan((x : Symmap) => x.maptypelist, sortmaps)))
    // sorts of the target that no mapped variable covers need an extra variable
    val extrasorts = primitive.remove_duplicates(primitive.detdifference(sos, mapvarlist.map(_.typ)))
    // For each uncovered sort the first variable of that type in avars is used; the boolean sort
    // falls back to the first variable of the built-in boolean signature, and any other sort
    // without a variable is a type error.
    val extravars = extrasorts.map(so =>
      basicfuns.orl(primitive.find((v : Xov) => v.typ == so, avars),
                    if (so == globalsig.bool_sort)
                      sigdefconstrs.bool_sig.varlist.head
                    else
                      throw basicfuns.mktypeerror(List(prettyprint.lformat("apply-mapping-signature:No mapping found for extra sort  ~A~%", so)))))
    // The sorts are cast to Sort here, and the extra variables are placed ahead of the mapped
    // variables.
    new Signature(sos.map(_.asInstanceOf[kiv.expr.Sort]), mapconstlist, mapfctlist, mapprdlist, mapproclist, extravars ::: mapvarlist)
  }
}
