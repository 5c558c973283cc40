/*
 * Derives signatures from the constructors and selectors of a data sort definition.
 * create_enrichments_selectors gives one named pair of signatures per distinct selector. The input
 * side holds only the selector. The output side adds the constructors that carry it. The other two
 * methods fold all constructor definitions into one signature with signature_union. They start
 * from the sort itself and a rigid variable of that sort taken from the given variables.
 */
package kiv.spec

import kiv.expr.{Expr, Op, POp, Xov}
import kiv.signature._
import kiv.spec.generate.sym_name
import kiv.util.primitive.{detunion, mapcan, remove_duplicates}
import sigconstrs.{mkpsignature, mksignature}
import splitspec.{find_rigid_var_of_sort, mkspecwithallinfos}

trait SplitspecAlldatasortdef
{self:Alldatasortdef =>

  def create_enrichments_selectors : List[(String, Anysignature, Anysignature)] =
  {
    // detunion drops repeats, so a selector shared by several constructors yields a single
    // enrichment.
    val sels = constructordeflist.foldLeft(List[Expr]())((res, constructordef) =>
      detunion(res, constructordef.selectorlist map (_.selectorfct)))
    sels map (sel =>
    {
      val s = sym_name(sel.fctsym)
      // The selector's kind picks its slot: partial op via mkpsignature, predicate in the fourth
      // mksignature argument, any other op in the third.
      val insig =
        if (sel.popp)
          mkpsignature(Nil, Nil, Nil, Nil, List(sel.asInstanceOf[POp]))
        else if (sel.prdp)
          mksignature(Nil, Nil, Nil, List(sel.asInstanceOf[Op]), Nil, Nil)
        else //sel.fdop
          mksignature(Nil, Nil, List(sel.asInstanceOf[Op]), Nil, Nil, Nil)
      // Adds the constructor ops of every constructor definition whose selectors include this one.
      // A predicate selector stays in the predicate slot, others join the constructors.
      val outsig =
        if (sel.popp)
          mkpsignature(Nil,
            mapcan((constructordef: Constructordef) => if (constructordef.selectorlist.map(_.selectorfct).contains(sel))
              constructordef.constructoroplist else Nil,
              constructordeflist),
            Nil, Nil,
            List(sel.asInstanceOf[POp]))
        else
          mksignature(Nil, Nil,
            (if (sel.prdp) Nil else List(sel.asInstanceOf[Op])) :::
            mapcan((constructordef: Constructordef) => if (constructordef.selectorlist.map(_.selectorfct).contains(sel))
              constructordef.constructoroplist else Nil,
              constructordeflist),
            if (sel.prdp) List(sel.asInstanceOf[Op]) else Nil, Nil, Nil)
      // The selector's symbol name becomes the name of the resulting enrichment.
      mkspecwithallinfos(s, insig, outsig)})
  }

  def all_constructors_datasortdef(vs:List[Xov]) : Anysignature =
    // Constructors without selectors go to the second mksignature argument, those with selectors
    // to the third.
    constructordeflist.foldLeft(mksignature(List(sort), Nil, Nil, Nil, Nil, List(find_rigid_var_of_sort(sort, vs))))(
      (res,constructordef) => res.signature_union(
        if (constructordef.selectorlist.isEmpty)
          mksignature(Nil, constructordef.constructoroplist, Nil, Nil, Nil, Nil)
        else
          mksignature(Nil, Nil, constructordef.constructoroplist, Nil, Nil, Nil)))

  /* allconstructors without exponentiation: the selectors' target sorts
   * get a rigid variable each. */
  def all_axconstructors_datasortdef(vs:List[Xov]) : Anysignature =
    constructordeflist.foldLeft(mksignature(List(sort), Nil, Nil, Nil, Nil, List(find_rigid_var_of_sort(sort, vs))))(
      (res,constructordef) => res.signature_union(
        if (constructordef.selectorlist.isEmpty)
          mksignature(Nil, constructordef.constructoroplist, Nil, Nil, Nil, Nil)
        else
        {
          // For example, selectors of target sorts elem and list add both sorts once, plus one
          // rigid variable for each, found in vs.
          val sos = remove_duplicates(mapcan((sel: Selector) => sel.selectorfct.targettype.sortsoftype, constructordef.selectorlist))
          mksignature(sos.map(_.asInstanceOf[kiv.expr.Sort]), Nil,constructordef.constructoroplist, Nil, Nil, sos map(find_rigid_var_of_sort(_,vs)))
        }))
}
