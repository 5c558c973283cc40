/*
 * Checks specifications and their parts for well-formedness and builds a few of those parts. The
 * mk... builders check their arguments and throw a Typeerror when the check fails. The check_...
 * functions instead collect human-readable error messages, and an empty list means the check
 * passed. check_genspec is the central signature and axiom check, and the enriched, union and
 * data-specification checks all feed their inputs into it. check_gendataspec runs in stages: the
 * signature check, then data-sort rules, then the generatedness check, and each stage runs only if
 * the one before it produced no messages.
 */
package kiv.spec

import kiv.basic.Typeerror
import kiv.expr.{Expr, NumOp, Op, TyCo, Type, Xov}
import kiv.parser.{PreGen, PreSymren}
import kiv.printer.prettyprint.lformat
import kiv.proof.Seq
import kiv.prog.{Anydeclaration, Declaration, Extdeclaration, Mode, Procdecl, Reddeclaration}
import kiv.signature.{Anysignature, Csignature, Psignature, Signature}
import kiv.signature.globalsig.{nat_add, nat_less, nat_sort, nat_succ, nat_type, nat_zero}
import kiv.signature.sigdefconstrs.predef_sig
import kiv.util.basicfuns.orl
import kiv.util.primitive._
import checkbasicspec._
import checkconfls._

object checkenrgendataspec {
  /**
   * A preprocdeclcp declaration is accepted as it is. Any other declaration is accepted only if it
   * has no global variables; otherwise a Typeerror names those variables.
   */
  def mkdeclaration(declname: String, declprocdecl: Procdecl, declcomment: String): Anydeclaration =
    if (declprocdecl.preprocdeclcp)
      Declaration(declname, declprocdecl, declcomment)
    else
      // The first argument of orl either builds the declaration or throws the "has global
      // variables" error. The second argument throws the generic "is illegal" Typeerror.
      orl( {val k=declprocdecl.globvars_procdecl;
             if (k.isEmpty) Declaration(declname, declprocdecl, declcomment)
              else throw Typeerror(List(lformat("Declaration ~A for ~A has global variables ~{~A~^,~}",
                                   declname, declprocdecl.proc, k), "dynamic type error in mkdeclaration"))},
            throw Typeerror(List(lformat("Declaration ~A for ~A is illegal", declname, declprocdecl.proc),
                                 "dynamic type error in mkdeclaration")))

  /**
   * Same acceptance rule as mkdeclaration, but builds an Extdeclaration that also carries the
   * property list.
   */
  def mkextdeclaration(declname: String, declprocdecl: Procdecl, properties : List[Property], declcomment: String) : Anydeclaration =
    if (declprocdecl.preprocdeclcp)
      Extdeclaration(declname, declprocdecl, properties, declcomment)
    else
      orl( {val k=declprocdecl.globvars_procdecl;
            if (k.isEmpty) Extdeclaration(declname, declprocdecl, properties, declcomment)
            else throw Typeerror(List(lformat("Declaration ~A for ~A has global variables ~{~A~^,~}",
              declname, declprocdecl.proc, k), "dynamic type error in mkdeclaration"))},
        throw Typeerror(List(lformat("Declaration ~A for ~A is illegal", declname, declprocdecl.proc),
          "dynamic type error in mkdeclaration")))


  /**
   * Hands back the Reddeclaration object itself, not a new instance.
   */
  def mkreddeclaration : Reddeclaration.type = Reddeclaration

  /**
   * Throws instead of collecting messages. It needs at least one sort and at least one constant or
   * function. Each constant must be a constant or numeral whose sort is listed, and each function
   * must be a non-constant op whose target sort is listed.
   */
  def mkgen(gensortli : List[TyCo], genconstli : List[NumOp], genfctli : List[Op], freep : Boolean) =
    // Example: gensortli = [list] with a function whose target is nat fails the last test, so no
    // Gen is built.
    if (gensortli.isEmpty || (genconstli.isEmpty && genfctli.isEmpty) ||
      !genconstli.forall(x => (x.constp || x.numeralp) && x.typ.sortp && gensortli.contains(x.typ.toSort)) ||
      !genfctli.forall(x => x.opp && !x.constp && x.targettype.sortp && gensortli.contains(x.targettype.toSort)))
      throw Typeerror(List("dynamic type error in mkgen"))
    else Gen(gensortli.map(_.toType), genconstli, genfctli, freep)

  /**
   * Only checks that both lists are non-empty. The operations themselves are not inspected here.
   */
  def mkpregen(gensortli : List[TyCo], genopli : List[NumOp], freep : Boolean) =
    if (gensortli.isEmpty || genopli.isEmpty)
      throw Typeerror(List("dynamic type error in mkpregen"))
    else PreGen(gensortli, genopli, freep)

  /* check for basic specs ---------------------------------------------------------- */

  def check_genspec (parameterspec : Spec, usedspeclist : List[Spec], signature : Anysignature,
                     genlist : List[Gen], axiomlist : List[Theorem], theoremlist : List[Theorem],
                     decls : List[Anydeclaration]) : List[String] = {
    // Declarations visible from the parameter and used specs, collected so that new declaration
    // names can be checked for uniqueness against them.
    val specdecls = sdetunionmapequal[Spec, Anydeclaration] (_.specdecls) (parameterspec :: usedspeclist)
    val check_a = check_uniqueness_decllist (decls, specdecls) :::
      check_uniqueness_axiomlist (axiomlist)
    val axioms = axiomlist map (_.theoremseq)
    val theorems = theoremlist map (_.theoremseq)
    val gen = parameterspec.generic
    // psig is the parameter signature: the parameter spec's whole signature plus the parameter
    // part of each used spec.
    val psig = usedspeclist.foldLeft (parameterspec.specsignature)((sig, spec) =>
      sig rawsignature_union spec.specparamsignature)
    // tsig is the union of the target signatures of the used specs, starting from the empty
    // signature.
    val tsig = usedspeclist.foldLeft (Signature.empty_signature)((sig, spec) =>
      sig rawsignature_union spec.spectargetsignature)
    // Infix alphanumeric methods associate left, so this is (signature ∪ tsig) ∩ psig: symbols
    // that are both new or target and parameter. Variables are removed before reporting.
    val x_sig = (signature rawsignature_union tsig rawsignature_intersection psig).novars_signature
    // Symbols of the new signature that the used specs already declare, either in their target or
    // in their parameter part.
    val nn_sig = (signature rawsignature_intersection (tsig rawsignature_union psig)).novars_signature
    val used_sig = usedspeclist.foldLeft (parameterspec.specsignature)((sig, spec) =>
      sig rawsignature_union spec.specsignature)
    // big_sig is everything visible in the spec: new, parameter, used and predefined symbols. All
    // later symbol checks are made against it.
    val big_sig = signature rawsignature_union (used_sig rawsignature_union predef_sig)
    val check0 = check_genlist_over_sig (genlist, big_sig)
    // Each generated-by clause is checked again structurally. Its sort types are converted to
    // sorts first because check_gen compares TyCo values.
    val necheck = genlist flatMap (x => check_gen (x.gensortlist.map(_.toSort), x.genconstlist, x.genfctlist))
    val check0a = check_uniqueness_genlist (genlist, (parameterspec :: usedspeclist) map (_.specgens))
    val check_ds = check_decllist_over_sig (decls, big_sig)
    val axs_sig = seqlist_signature (axioms)
    val thms_sig = seqlist_signature (theorems)
    // Overloading conflicts and duplicate entries are computed on the full visible signature, not
    // only on the new symbols.
    val confls = big_sig.signature_confls(true)
    val checkconfls1 = eval_confls(confls,"operation ~A cannot be overloaded with types~%~{~A~^, ~}~%",
      "Illegal overloading of ~A in signature")
    val dup_sig = big_sig.signature_duplicates
    val check0b = eval_errors(dup_sig, "The following ~As appear more than once in the signature: ~A~%")
    // Axiom and theorem symbols missing from big_sig. remove_kept_signature is applied to these
    // differences before they are split below.
    val illegalaxsig = (axs_sig rawsignature_difference big_sig).remove_kept_signature()
    val illegalthmsig = (thms_sig rawsignature_difference big_sig).remove_kept_signature()
    // Of the missing symbols, those whose names the new signature does not declare at all go into
    // the "no signature entries" messages.
    val newaxsig = illegalaxsig sigsym_difference signature.sigsyms
    val newthmsig = illegalthmsig sigsym_difference signature.sigsyms
    // The rest are names the new signature does declare but with a different entry, for example
    // another type. These go into the "different signature entries" messages.
    val conflaxsig = illegalaxsig rawsignature_difference newaxsig
    val conflthmsig = illegalthmsig rawsignature_difference newthmsig
    val check1 = eval_errors(x_sig, """The following ~As are declared both in target ~
                                     and parameter: ~A~%""")
    val check2 = eval_errors(nn_sig, "The following ~As are already declared: ~A~%")
    val check3a1 = eval_errors(conflaxsig,
      """The following ~As of the axioms are ~
                                                declared with different signature entries:~%~A~%""")
    val check3a2 = eval_errors(conflthmsig,
      """The following ~As of the theorems are ~
                                                declared with different signature entries:~%~A~%""")
    val check3b1 = eval_errors(newaxsig,
      """The following ~As of the axioms do ~
                                          not have signature entries:~%~A~%""")
    val check3b2 = eval_errors(newthmsig,
      """The following ~As of the theorems do ~
                                          not have signature entries:~%~A~%""")
    val check3 = check3a1 ::: check3a2 ::: check3b1 ::: check3b2
    val sigtypes = signature.sigtypes_of_sig
    // Each type of the new signature needs at least one non-flexible variable in big_sig. Flexible
    // variables do not count.
    val xtypes = detdifference(remove_duplicates(sigtypes),
      FlatMap((x : Xov) => if (x.flexiblep) Nil
      else List(x.typ), big_sig.varlist))
    val vbigsig = big_sig.varlist
    // Variables with the same prefix but different types, each returned with the variables it
    // clashes with.
    val clashvars = check_clashvars (vbigsig)
    val unbasedvars = find_unbased_vars (vbigsig, signature.varlist)
    // Messages are concatenated in a fixed order: missing variable types, genericity, then the
    // individual checks. A generic parameter spec is always reported.
    mk_append(List(
      if (xtypes != Nil) {
        List(lformat("You must provide (static) variables for the following types:~%~{~A~^, ~}~%",
          xtypes))
      } else {
        Nil
      },
      if (gen)
        List(lformat("A parameter specification cannot be generic.~%"))
      else Nil,
      check_a, check0, necheck, check0a, check0b, check1, check2, check3, checkconfls1, check_ds,
      clashvars map (clashv =>
        lformat("""Variable ~A : ~A clashes (same prefix, different type) ~
                             with variables~%~{~A~^, ~}~%""",
          clashv._1, clashv._1.typ,
          clashv._2 map (v => lformat("~A : ~A", v, v.typ)))),
      unbasedvars match {
        case Nil => Nil
        case l => List(
          lformat("""Variables ~{~A~^, ~} should be defined ~%because variables ~
                              of the same name with indices are defined~%""",
            l))
      }))
  }

  /**
   * An enriched spec has no parameter, so null_spec takes the parameter position of check_genspec.
   */
  def check_enrichedspec (speclist: List[Spec], signature: Anysignature, genlist: List[Gen],
                          axioms: List[Theorem], theorems: List[Theorem], decls: List[Anydeclaration]) : List[String] =
    check_genspec (Spec.null_spec, speclist, signature, genlist, axioms, theorems, decls)

  /**
   * A union adds nothing of its own. With an empty signature and empty lists, only conflicts among
   * the listed specs can produce messages.
   */
  def check_unionspec (speclist : List[Spec]) : List[String] =
    check_enrichedspec(speclist, Signature.empty_signature, Nil, Nil, Nil, Nil)

  /* check for data specs  ---------------------------------------------------------- */

  def var_downcasep (v : Xov) : Boolean = {
    // True when the name has no upper-case letters: "x1" gives true, "Xs" gives false.
    val str = v.xovsym.name
    str.toLowerCase == str
  }

  /**
   * Each renaming is compared against the sort mapping it ranges over. Its expected result count
   * must equal the number of types its target sort maps to.
   */
  def check_arities (sortmapli : List[Sortmap], presymrenli : List[PreSymren]) =
    FlatMap((presymren : PreSymren) => {
        // Plain operation and variable renamings expect one result. Extended ones expect as many
        // results as they list symbols. Any other kind yields None and is not checked.
        val so_no =
          if (presymren.pretotaloprenp || presymren.prepartialoprenp)
            Some((presymren.op.typ.tarsort_type, 1))
          else if (presymren.prevarrenp)
            Some((presymren.vari.typ.tarsort_type, 1))
          else if (presymren.preexttotaloprenp
            || presymren.preextpartialoprenp)
            Some((presymren.op.typ.tarsort_type,
              presymren.renopsympriolist.length))
          else if (presymren.preextvarrenp)
            Some((presymren.vari.typ.tarsort_type,
              presymren.renvarsymlist.length))
          else None
        // Example: an extended operation renaming with two symbols, whose sort maps to three
        // types, gives 2 ≠ 3 and one message.
        if (so_no != None) {
          val (so, no) = so_no.get
          // ap_mapping gives the list of types that the target sort is mapped to by the sort maps.
          val typeli = so ap_mapping (sortmapli)
          if (no == typeli.length) Nil
          else List(lformat("Renaming ~A should map the ~A to ~A results of types ~A", presymren,
            if (presymren.pretotaloprenp || presymren.prepartialoprenp
              ||
              presymren.preexttotaloprenp ||
              presymren.preextpartialoprenp) "operation"
            else "variable", typeli.length, typeli))
        } else Nil
      }, presymrenli)

  /* check for prog specs  ---------------------------------------------------------- */

  def mode_any_member (mode : Mode, domain : List[TyCo]) : Boolean =
    (mode.mvalueparams map (_.sorts_of_type) exists (domain contains _)) ||
      (mode.mvarparams map (_.sorts_of_type) exists (domain contains _)) ||
      (mode.moutparams map (_.sorts_of_type) exists (domain contains _))

  /**
   * Works as a fixed point. sos holds the sorts not yet shown to have a value. The function
   * recurses until a pass removes nothing, and reports if sorts are still left at that point.
   */
  def check_not_empty_sort_h (sos : List[TyCo], fct_sos : List[(List[Type], Type)]) : List[String] = {
    if (sos == Nil)
      Nil
    else {
      // A sort leaves the set when some function produces it and none of that function's argument
      // sorts is still in the set.
      val new_sos =
        sos filterNot (so =>
          fct_sos exists (fct_so =>
            so.toType == fct_so._2 &&
              detintersection(fct_so._1 flatMap (_.sorts_of_type), sos) ==
                Nil))
      // Example: sos = [A, B] with g: nat → A and f: A → B. The first pass removes A, the second
      // removes B, and the third call gets Nil and returns no message.
      if (sos == new_sos) List(lformat ("The following sorts have an empty carrier: ~A.~%", sos))
      else check_not_empty_sort_h(new_sos, fct_sos)
    }
  }

  /**
   * Sorts that have a constant are non-empty at once, so they are removed before the fixed-point
   * search over function signatures.
   */
  def check_not_empty_sort (sortli : List[TyCo], constli : List[Expr], fctli : List[Expr]) = {
    val sortli1 = detdifference(sortli, constli map (_.typ.toSort))
    val fct_soli = fctli map (fct => (fct.argtypes, fct.targettype))
    check_not_empty_sort_h (sortli1, fct_soli)
  }

  /* check for data specs  ---------------------------------------------------------- */

  def check_gen (sortli : List[TyCo], constli : List[Expr], fctli : List[Expr]) : List[String] = {
    // Constants must have one of the generated sorts. Functions must have a function type whose
    // target is a generated sort.
    val bad_consts = constli.filterNot(co => co.typ.sortp && sortli.contains(co.typ.toSort))
    // Unlike mkgen, these rules only produce messages, so every failing item is reported together.
    val bad_fcts = fctli.filterNot(fc => fc.typ.funtypep && fc.targettype.sortp
      && sortli.contains(fc.targettype.toSort))
    val dup_sorts = get_duplicates (sortli)
    val dup_consts = get_duplicates (constli)
    val dup_fcts = get_duplicates (fctli)
    // The empty-carrier check always runs, even when the rules above already failed.
    val check = check_not_empty_sort (sortli, constli, fctli)
    mk_append(List(
      if (sortli == Nil) List(lformat("No sorts in `generated by'")) else Nil,
      if (constli == Nil && fctli == Nil)
        List(lformat("No operations in `generated by'"))
      else Nil,
      if (dup_sorts == Nil) Nil
      else List(lformat("The following sorts appear twice in `generated by': " +
        "~A~%", dup_sorts)),
      if (dup_consts == Nil) Nil
      else List(lformat("The following constants appear twice in `generated by': ~A~%",
        dup_consts)),
      if (dup_fcts == Nil) Nil else List(lformat("The following functions appear twice in `generated by': " +
        "~A~%", dup_fcts)),
      if (bad_consts == Nil) Nil
      else List(lformat("""The sort of the following constants ~
                        do not match the generated sorts: ~A~%""",
        bad_consts)),
      if (bad_fcts == Nil) Nil
      else List(lformat("""The target sorts of the following functions ~
                            do not match the generated sorts: ~A~%""",
        bad_fcts)),
      check))
  }

  /**
   * Reports every less-predicate that occurs more than once. The element type is not constrained.
   */
  def check_uniqueness_lessprdlist[A] (lessprdlist : List[A]) : List[String] = {
    val duplp = get_duplicates (lessprdlist)
    if (duplp == Nil) Nil
    else List(lformat("The following less-predicates are not unique:~%~A~%", duplp))
  }

  /**
   * Builds a fresh basic spec with sort nat and operations succ, add and less, freely generated by
   * zero and succ.
   */
  def get_nat_spec(): Spec = {
    Basicspec(Csignature(List((nat_sort, "")), List((nat_succ, ""), (nat_add, ""), (nat_less, "")), Nil, Nil, Nil, Nil),
      List(Cgen("", Gen(List(nat_type), List(nat_zero), List(nat_succ), true), "")), Nil, Nil, Nil, "", Nil)
  }

  /**
   * Checks for a nat spec in the used specs. nat's sorts must not be parameter sorts, its
   * signature minus variables must lie within sig, and its axioms must all be among the given
   * axioms.
   */
  def spec_uses_nat (psig : Anysignature, sig : Anysignature, axioms : List[Seq]) : Boolean = {
    val nat_spec = get_nat_spec
    val nat_sig = nat_spec.specsignature
    val nat_axioms = nat_spec.specaxioms
    detintersection(nat_sig.sortlist, psig.sortlist) == Nil &&
      (nat_sig.rawsignature_difference(sig).novars_signature == Signature.empty_signature ||
        nat_sig.rawsignature_difference(sig).novars_signature == Signature.empty_signature) &&
      detdifference(nat_axioms, axioms) == Nil
  }

  /**
   * Builds the new signature of a data spec from its sort definitions and the declared size
   * functions, less-predicates and variables.
   */
  def topsignature_dataspec(datasortdeflist : List[Datasortdef], sizefctclist : List[(Op, String)],
                            lessprdclist : List[(Op, String)], varclist : List[(Xov, String)])
  : Anysignature = {
    val newsorts = datasortdeflist map (_.sort)
    // Constructor constants are appended with :::, so they are not deduplicated against functions.
    // Functions and size functions are merged with detunion.
    val cstarlist = detunionmap((ddef : Datasortdef) => ddef.all_consts_alldatasortdef, datasortdeflist) :::
      detunion(detunionmap((ddef : Datasortdef) => ddef.all_fcts_alldatasortdef, datasortdeflist), fsts(sizefctclist))
    // funs takes the predicate symbols from the data sort definitions together with the declared
    // less-predicates.
    val funs = detunion(detunionmap((ddef : Datasortdef) => ddef.all_prds_alldatasortdef, datasortdeflist), fsts(lessprdclist))
    val preds = detunionmap((ddef : Datasortdef) => ddef.all_pops_alldatasortdef, datasortdeflist)
    val vars = fsts(varclist)
    Psignature(newsorts, cstarlist:::funs, Nil, vars, preds)
  }

  /**
   * Validates a data spec in three stages, and each stage runs only when the previous ones
   * produced no messages. First the signature check and less-predicate uniqueness, then data-sort
   * rules, then generatedness of the new sorts by their constructors.
   */
  def check_gendataspec (parameterspec : Spec, usedspeclist : List[Spec], datasortdeflist : List[Datasortdef],
                         varclist : List[(Xov, String)], sizefctclist : List[(Op, String)],
                         lessprdclist : List[(Op, String)]): List[String] = {
    val thetop = topsignature_dataspec(datasortdeflist, sizefctclist, lessprdclist, varclist)
    val check0 = check_genspec (parameterspec, usedspeclist, thetop, Nil, Nil, Nil, Nil)
    val lessprds = fsts(lessprdclist)
    val check1 = check_uniqueness_lessprdlist (lessprds)
    val check2 : List[String] = Nil
    // Any message from the first stage stops the check here, so the later stages can rely on a
    // consistent signature.
    val check012 = check0 ::: check1 ::: check2
    if (check012 != Nil) {
      check012
    } else {
        val varlist = fsts(varclist)
        val lessprdlist = fsts(lessprdclist)
        val sizefctlist = fsts(sizefctclist)
        // The used signature is built with the used spec first in the union, while psig collects
        // only the parameter parts.
        val sig = usedspeclist.foldLeft (parameterspec.specsignature)((sig, spec) =>
          spec.specsignature rawsignature_union sig)
        val psig = usedspeclist.foldLeft (parameterspec.specsignature)((sig, spec) =>
          spec.specparamsignature rawsignature_union sig)
        val axioms = detunionmap((spec : Spec) => spec.specaxioms, usedspeclist)
        // nat is only needed when size functions are declared, so a spec without size functions
        // never gets this message.
        val nat_mis = (!sizefctlist.isEmpty) && !spec_uses_nat (psig, sig, axioms)
        val new_sorts = datasortdeflist map (_.sort.toSort)
        val var_sorts = varlist flatMap (x => if (x.typ.sortp) List(x.typ.toSort) else Nil)
        val dup_testpreds = FlatMap((ddef : Datasortdef) => get_duplicates (FlatMap((cdef : Constructordef) => if (cdef.hasprd) List(cdef.constructorprd) else Nil, ddef.constructordeflist)), datasortdeflist)
        // A less-predicate is well sorted when it takes exactly two arguments of the same type,
        // compared by reference, and that type is one of the new sorts.
        val bad_lessprds = lessprdlist filterNot (prd => {
          val sos = prd.argtypes
            sos.length == 2 && sos.head.sortp && (sos.head eq sos(1)) &&
              new_sorts.contains(sos.head.toSort)})
        // A size function is well sorted when it takes one argument of a new sort and returns
        // exactly nat_type.
        val bad_sizefcts = sizefctlist filterNot (fct => {
          val sos = fct.argtypes
          val reso = fct.targettype
            sos.length == 1 && sos.head.sortp && new_sorts.contains(sos.head.toSort) && (reso eq nat_type)})
        // Ill-sorted ones are skipped, so argtypes.head is only read where the length check
        // guaranteed an argument exists.
        val dup_lesssorts = get_duplicates(FlatMap((prd : Op) =>
            if (bad_lessprds.contains(prd)) Nil else List(prd.argtypes.head), lessprdlist))
        val dup_sizesorts = get_duplicates(FlatMap((fct : Op) =>
          if (bad_sizefcts.contains(fct)) Nil else List(fct.argtypes.head), sizefctlist))
        val dup_sorts = get_duplicates(new_sorts)
        // New sorts that the used or parameter specs already declare are reported as not new.
        val bad_sorts = detintersection(sig.sortlist.map(_.toSort), new_sorts)
        val mis_vars = detdifference(new_sorts, var_sorts)
        val check11 = mk_append(List(
	  if (dup_sorts != Nil) List(lformat("~A are defined more than once in the dataspecification.~%", dup_sorts)) else Nil,
	  if (bad_sorts != Nil) List(lformat("~A are not new sorts in " +
	    "the dataspecification.", bad_sorts)) else Nil,
	  if (mis_vars != Nil) List(lformat("There are no variables provided for the following sorts: ~A~%", mis_vars)) else Nil,
          if (nat_mis) List(lformat("""You must use the NAT specification for size functions ~
                             in a dataspecification.~%""")) else Nil,
	  if (bad_lessprds != Nil) List(lformat("""The following less predicates are not correctly sorted~%~
                             in the dataspecification: ~A~%""", bad_lessprds)) else Nil,
	  if (dup_testpreds != Nil) List(lformat("""The following test predicates are used several times~%~
                             in the same constructor definition: ~A~%""", dup_testpreds)) else Nil,
	  if (bad_sizefcts != Nil) List(lformat("""The following size functions are not correctly sorted~%~
                                in the dataspecification: ~A~%""", bad_sizefcts)) else Nil,
	  if (dup_lesssorts != Nil) List(lformat("""You defined more than one less predicate for the following sorts ~%~
                                         in the dataspecification: ~A~%""", dup_lesssorts)) else Nil,
	  if (dup_sizesorts != Nil) List(lformat("""You defined more than one size function ~
                                         for the following sorts ~%~
                                         in the dataspecification: ~A~%""", dup_sizesorts)) else Nil))
        // Generatedness is checked only when the data-sort rules passed.
        if (check11 == Nil) {
          // Constructors without selectors count as constants. Constructors with selectors count
          // as functions, and each group is passed to check_gen accordingly.
          val constrconsts = FlatMap((ddef : Datasortdef) =>
            FlatMap((cdef : Constructordef) => if (cdef.selectorlist == Nil) List(cdef.constructorop) else Nil, ddef.constructordeflist), datasortdeflist)
          val constrfcts = FlatMap((ddef : Datasortdef) =>
            FlatMap((cdef : Constructordef) => if (cdef.selectorlist != Nil) List(cdef.constructorop) else Nil, ddef.constructordeflist), datasortdeflist)
          if (new_sorts != Nil) check_gen (new_sorts, constrconsts, constrfcts)
          else Nil
        } else {
          check11
        }
      }
  }

  /**
   * A basic data spec has no parameter, so null_spec is passed in its place.
   */
  def check_basicdataspec (usedspeclist : List[Spec], datasortdeflist : List[Datasortdef],
                           varclist : List[(Xov, String)], sizefctclist : List[(Op, String)],
                           lessprdclist : List[(Op, String)]): List[String] =
    check_gendataspec (Spec.null_spec, usedspeclist, datasortdeflist, varclist, sizefctclist, lessprdclist)

  /**
   * Union of the selector sorts of all definitions, starting from an empty list, without
   * duplicates.
   */
  def selectorsorts (datasortdeflist : List[Datasortdef]) =
    datasortdeflist.foldLeft (Nil : List[Type])((sorts,
                                            ddef) => detunion(sorts, ddef.selectorsorts_of_datasortdef))

  /**
   * A selector must take exactly one argument, and that argument must be the sort being defined.
   */
  def check_selector (selector : Selector, targetsort : Type) : List[String] = {
    val selfct = selector.selectorfct
    val soli = selfct.argtypes
    val aritycheck = soli.length == 1 && soli.head == targetsort

    if (aritycheck) Nil
    else List(lformat("""Function symbol ~A should be a selector with argument sort ~A ~
                        but has argument types ~A~%""", selfct, targetsort, soli))
  }

  /**
   * A constructor that is not an op of function type yields a single message, and no further
   * checks are made on it.
   */
  def check_constrdef (constructorfct : Expr, selectorlist : List[Selector], targetsort : Type) : List[String] = {
    if (!constructorfct.opp || !constructorfct.typ.funtypep)
      List(lformat("Constructor ~A should be a function. but has type ~A~%",
        constructorfct, constructorfct.typ))
    else {
      val checksels = FlatMap((sel : Selector) => check_selector (sel, targetsort), selectorlist)
      val checkconstrres = constructorfct.targettype == targetsort
      val seltargets = selectorlist map (_.selectorfct.targettype)
      // The argument types must match the selector target types in order, compared by reference:
      // the i-th argument must be the sort the i-th selector returns.
      val checkconstrargs = forall2 ((x : Type,y : Type) => x eq y, constructorfct.argtypes, seltargets)
      mk_append(List(checksels,
        if (checkconstrres) Nil
        else List(lformat("Constructor ~A should have target sort ~A but has ~A~%",
          constructorfct, targetsort.toSort.sortsym, constructorfct.targettype)),
        if (checkconstrargs) Nil
        else List(lformat("Constructor ~A should have argument types ~A but has ~A~%",
          constructorfct, seltargets, constructorfct.argtypes))))
    }
  }

  /**
   * Adds to the constructor checks the rule that the test predicate takes exactly one argument of
   * the defined sort.
   */
  def check_constrprddef (constructorfct : Op, selectorlist : List[Selector], constructorprd : Expr, targetsort : Type) : List[String] = {
    val constrcheck = check_constrdef(constructorfct, selectorlist, targetsort)
    val prdaritycheck = constructorprd.argtypes.length == 1 && constructorprd.argtypes.head == targetsort
      constrcheck ::: (
	if (prdaritycheck) Nil
	else List(
	  lformat("Constructor predicate ~A should have argument sort ~A but has ~A~%",
	    constructorprd.opsym, targetsort, constructorprd.argtypes)))
  }

  /**
   * A constant constructor's own type must equal the defined sort.
   */
  def check_cconstrdef (constructorconst : Expr, targetsort : Type) : List[String] = {
    val checkconstrres = constructorconst.typ == targetsort
    if (checkconstrres) Nil
    else List(
      lformat("Constructor ~A should have target sort ~A but has ~A~%",
        constructorconst, targetsort, constructorconst.typ))
  }

  /**
   * Same as check_cconstrdef, plus the one-argument rule for the test predicate.
   */
  def check_cconstrprddef (constructorconst : Expr, constructorprd : Op, targetsort : Type) : List[String] = {
    val constrcheck = check_cconstrdef(constructorconst, targetsort)
    val prdaritycheck = constructorprd.argtypes.length == 1 && constructorprd.argtypes.head == targetsort
      constrcheck ::: (
	if (prdaritycheck) Nil
	else List(
	  lformat("Constructor predicate ~A should have argument sort ~A but has ~A~%",
	    constructorprd, targetsort, constructorprd.argtypes)))
  }

  /**
   * Chooses a check by two facts: whether there are selectors (constant or function constructor)
   * and whether there is a test predicate.
   */
  def check_constructordef (cdef : Constructordef, targetsort : Type) =
    if (cdef.selectorlist == Nil)
      if (cdef.hasprd)
	check_cconstrprddef(cdef.constructorop, cdef.constructorprd, targetsort)
      else
	check_cconstrdef(cdef.constructorop, targetsort)
    else if (cdef.hasprd)
      // The cast is needed because check_constrprddef takes an Op, while constructorop is passed
      // on unconverted elsewhere.
      check_constrprddef(cdef.constructorop.asInstanceOf[Op], cdef.selectorlist, cdef.constructorprd, targetsort)
    else
      check_constrdef(cdef.constructorop, cdef.selectorlist, targetsort)

  // Runs the check for each constructor of one sort. It also reports an empty constructor list and
  // constructors or test predicates defined twice, compared by symbol.
  def check_datasortdef (sort : Type, constructordeflist : List[Constructordef]) : List[String] = {
    val checkconstrdefs = FlatMap((cdef : Constructordef) => check_constructordef (cdef, sort), constructordeflist)
    val dup_constrs = get_duplicates (constructordeflist map (_.constructorop.opsym))
    val dup_prds = get_duplicates (FlatMap((cdef : Constructordef) => if (cdef.hasprd) List(cdef.constructorprd.opsym) else Nil, constructordeflist))
    mk_append(List(checkconstrdefs,
      if (constructordeflist == Nil) List(lformat("You must provide at least one constructor for sort ~A~%", sort)) else Nil,
      if (dup_constrs == Nil) Nil
      else List(lformat("""The following constructors are defined more than once ~%~
                          in the definition of sort ~A: ~A~%""", sort, dup_constrs)),
      if (dup_prds == Nil) Nil
      else List(lformat("""The following test predicates are defined more than once ~%~
                               in the definition of sort ~A: ~A~%""", sort, dup_prds))))
  }

}
