/*
 * Transforms one instantiated lemma base under a signature morphism or a mapping, and relates
 * instances by equality and name. Both transforms rewrite the base, axiom signatures, top
 * signatures, subsignature, recursive definitions and optional data sort definitions in the same
 * way. If nothing but the recursive definitions changed, the old instance comes back unchanged.
 * Otherwise a new instance is built whose name gets a_name as prefix and whose history list grows
 * by one entry. subst_in_instlemmabase replays that history on a freshly loaded base.
 */
package kiv.lemmabase

import kiv.expr._
import kiv.util._
import kiv.printer.prettyprint
import kiv.basic._
import kiv.spec._

trait SpeclemmabasesFctInstlemmabase{ self: Instlemmabase =>

 /**
  * Name, axiom signatures, recursive definitions, history and flags are ignored, so two instances
  * count as equal when their top signatures and bases match; the duplicate removal in
  * insert_instlb relies on this.
  */
 def instlb_equal(ib2: Instlemmabase): Boolean =
    instlbtopsigs == ib2.instlbtopsigs && instlbbase == ib2.instlbbase

  // Old and new values are kept side by side so the final test can tell whether the morphism
  // changed anything.
  def apply_morphism(a_name: String, morph: Morphism, avars: List[Xov]): Instlemmabase = {
    val old_base = instlbbase
    val new_base = old_base.apply_morphism(morph)

    val old_axsigs = instlbsigs
    val new_axsigs = old_axsigs.map(x => x.apply_morphism(morph, avars))
    val old_topsigs = instlbtopsigs
    val new_topsigs = old_topsigs.map(x => x.apply_morphism(morph, avars))

    val old_subsig = instlbsubsig
    val new_subsig = old_subsig.apply_morphism(morph, avars)

    val old_recdefs = instlbrecdefs
    // Each recursive-definition expression is cast to ApplyMorphismExpr, and a value of another
    // type throws ClassCastException; the integer of each pair is kept as is.
    val new_recdefs = old_recdefs.map(pa => (pa._1.asInstanceOf[ApplyMorphismExpr].apply_morphism(morph), pa._2))

    val old_datasortdefsbag = instlbdatasortdefsbag
    val new_datasortdefsbag = if (old_datasortdefsbag.isEmpty) old_datasortdefsbag
    else Some(morphismfct.apply_morphism_datasortdefs(old_datasortdefsbag.get, morph))

    // Recursive definitions are not part of this test, so if only they changed, the old record
    // with its old recdefs and history is returned. Otherwise names combine through concat_name,
    // e.g. a_name "A" and instlbname "B" give "A-B", and the morphism is appended at the end of
    // instlbmapmorphs so replay keeps application order.
    if(new_base == old_base && new_axsigs == old_axsigs &&  new_topsigs == old_topsigs &&  new_subsig == old_subsig && new_datasortdefsbag == old_datasortdefsbag)
      Instlemmabase(instlbname, old_base, old_topsigs, old_axsigs, old_recdefs, old_subsig,
      instlbmapmorphs, useinaxredp, old_datasortdefsbag)
    else speclemmabasesfct.concat_name(a_name, instlbname)
    .pipe(Instlemmabase(_, new_base,new_topsigs, new_axsigs, new_recdefs, new_subsig,
      instlbmapmorphs ::: List(Mmorphism(morph)),useinaxredp, new_datasortdefsbag))
  }

  def apply_mapping(a_name: String, mapp: Mapping, spvars: List[Xov], avars: List[Xov]): Instlemmabase = {
    val old_base = instlbbase
    val new_base = old_base.apply_mapping(mapp, spvars, avars)

    val old_axsigs = instlbsigs
    val new_axsigs = old_axsigs.map(x => x.apply_mapping(mapp, avars))
    val old_topsigs = instlbtopsigs
    val new_topsigs = old_topsigs.map(x => x.apply_mapping(mapp, avars))

    val old_subsig = instlbsubsig
    val new_subsig = old_subsig.apply_mapping(mapp, avars)

    val old_recdefs = instlbrecdefs
    // Each expression is mapped and then reduced to its operation by get_op_of_mapres, while the
    // integer of the pair is carried over.
    val new_recdefs = primitive.mapremove(
      (pa:(Expr,Int)) => (morphismfct.get_op_of_mapres(pa._1.asInstanceOf[ApplyMappingExpr].apply_mapping(mapp, spvars, avars)), pa._2), old_recdefs)

    val old_datasortdefsbag = instlbdatasortdefsbag
    // Unlike apply_morphism, a failure while mapping the data sort definitions is caught by orl
    // and yields None instead of aborting the whole transform.
    val new_datasortdefsbag = if(old_datasortdefsbag.isEmpty) old_datasortdefsbag else basicfuns.orl(
      () => Some(morphismfct.apply_mapping_datasortdefs(old_datasortdefsbag.get, mapp, spvars, avars)), ()=>None)

    if(new_base == old_base && new_axsigs == old_axsigs &&  new_topsigs == old_topsigs &&  new_subsig == old_subsig && new_datasortdefsbag == old_datasortdefsbag)
      Instlemmabase(instlbname, old_base, old_topsigs, old_axsigs, old_recdefs, old_subsig,
        instlbmapmorphs, useinaxredp, old_datasortdefsbag)
    else speclemmabasesfct.concat_name(a_name, instlbname)
      .pipe(Instlemmabase(_, new_base,new_topsigs, new_axsigs, new_recdefs, new_subsig,
        instlbmapmorphs ::: List(Mmapping(mapp, spvars,avars)),useinaxredp, new_datasortdefsbag))
  }

  // Finds the record for spnam in finbases, then the instance there with the same base as this
  // one, and returns that instance's name; if either lookup fails, the fallback reports a fatal
  // internal error naming spnam and this instance.
  def correct_instlbname(spnam: String, finbases:List[Speclemmabases]):String =
    basicfuns.orl(()=>
    primitive.find(( (spb:Speclemmabases) => spnam == spb.speclemmabasespec), finbases)
      .speclemmabasebases.pipe(
      (cfi:List[Instlemmabase]) => primitive.find(((ilb:Instlemmabase) => ilb.instlbbase == instlbbase),cfi)
    ).instlbname,
      ()=>basicfuns.print_error_anyfail(prettyprint.lformat("Fatal internal error: Merging removed subbase " ++
      "~A[~A] for instantiatedspec",spnam, instlbname)))

  def subst_in_instlemmabase(base: Lemmabase): Instlemmabase = {
    // Replays the recorded morphisms and mappings in the order they were appended, so the new base
    // goes through the same transformations this instance did; only the base is replaced, while
    // name and signatures stay.
    val new_base = instlbmapmorphs.foldLeft(base)((a_base, mapmorph) => a_base.apply_mapmorph_on_base(mapmorph))
    setInstlbbase(new_base)
  }

}
