/*
 * Builds a signature morphism from the mixed-in signature: the given sort renamings, extended with
 * a self-mapping for every own sort, become a morphism that rewrites the type of each constant,
 * function, predicate, procedure, variable and pop. Each rewritten entry keeps its symbol, is
 * registered through defnewsig, and every original is then paired with its registered counterpart.
 */
package kiv.spec

import kiv.expr.{Expr, Op, POp, Sort, Xov}
import kiv.prog.Proc
import kiv.signature._
import kiv.util.primitive._


trait CheckRenactspecAnysignature {
  self : Anysignature =>

def  signature_to_idsigmorphism (sortrens : List[Symren]) : Sigmorphism =
{
  val  new_sortrens = sortlist.map((x : Sort) => morphismconstrs.mksortren(x, x, ""))
  // The given renamings come before the self-mappings of sortlist, and the combined list builds
  // the morphism mo that every type below is mapped with.
  val  ext_sortren = sortrens ::: new_sortrens
  val  mo = morphismconstrs.mkmorphism(ext_sortren)
  val  const_entries = constlist.map((expr : Expr) => {
    val  const_sym = expr.constsym
    // Constants have no argument list, so only their sort is mapped, and they get priority 0.
    val  so = expr.typ.ap_morphism_sort(mo)
    (const_sym, globalsig.makerawop(const_sym, so, 0))})
  val  fct_entries = fctlist.map((fct : Expr) => {
    val  fct_sym = fct.fctsym
    val  ty = fct.typ.ap_morphism(mo)
    (fct_sym, globalsig.makerawop(fct_sym, ty, fct.prioint))})
  val  prd_entries = prdlist.map((prd : Expr) => {
    val  prd_sym = prd.prdsym
    val  ty = prd.typ.ap_morphism(mo)
    (prd_sym, globalsig.makerawop(prd_sym, ty, prd.prioint))})
  val  proc_entries = proclist.map((proc : Proc) =>
    (proc.procsym, Proc(proc.procsym, proc.mode.ap_morphism(mo), proc.functp, proc.determp)))
  val  var_entries = varlist.map((vari : Xov) => (vari.xovsym, new Xov(vari.xovsym, vari.typ.ap_morphism(mo), vari.flexiblep)))
  val  pop_entries = poplist.map((fct : Expr) => {
    val  fct_sym = fct.fctsym
    val  ty = fct.typ.ap_morphism(mo)
    // Pops also carry a domain, which is mapped with the same morphism.
    val  newdom = fct.domain.ap_morphism(mo)
    (fct_sym, globalsig.makerawpop(fct_sym, ty, fct.prioint, newdom))})

  // mapcar2 later pairs these results with the original lists by position, so each list must come
  // back in input order.
  val  new_consts = defnewsig.add_sig_entries(const_entries)
  val  new_fcts = defnewsig.add_sig_entries(fct_entries)
  val  new_prds = defnewsig.add_sig_entries(prd_entries)
  val  new_procs = defnewsig.add_sig_entries(proc_entries)
  val  new_vars = defnewsig.add_sig_entries(var_entries)
  val  new_pops = defnewsig.add_sig_entries(pop_entries)

  // pair each original entry with its newly registered counterpart
  Sigmorphism(new_sortrens, mapcar2((x : Op, y : Op) => Opren(x, y, ""), constlist, new_consts),
    mapcar2((x : Op, y : Op) => Opren(x, y, ""), fctlist, new_fcts),
    mapcar2((x : Op, y : Op) => Opren(x, y, ""), prdlist, new_prds),
    mapcar2((x : Proc, y : Proc) => Procren(x, y, ""), proclist, new_procs),
    mapcar2((x : Xov, y : Xov) => new Varren(x, y, ""), varlist, new_vars),
    mapcar2((x : POp, y : POp) => Opren(x, y, ""), poplist, new_pops))
}
}
