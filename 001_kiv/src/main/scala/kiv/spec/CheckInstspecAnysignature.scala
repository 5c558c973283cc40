/*
 * Builds a mapping from this signature onto the entries created for it, either as a renaming
 * (Sigmorphism) or as a mapping (Sigmapping). Each sort is first mapped to itself and placed ahead
 * of the caller's sortmaps. The checkinstspec helpers then rewrite constants, functions,
 * predicates and variables with that list, collecting error messages as they go. Procedures get
 * their modes rewritten with the same list and produce no messages. Only when no messages arise
 * are the rewritten entries passed to add_sig_entries and paired with the originals.
 */
package kiv.spec

import kiv.signature.defnewsig.add_sig_entries
import kiv.signature.globalsig
import kiv.util.primitive._
import kiv.signature._
import kiv.expr._
import kiv.module.Isexpr
import kiv.prog.Proc
import scala.collection.immutable.Nil

trait CheckInstspecAnysignature { this: Anysignature =>

  /**
   * Returns the renaming and Nil on success, or an all-empty Sigmorphism with the collected
   * messages on failure.
   */
  def signature_to_idsigmorphism_map(sortmaps : List[Sortmap]) : (Sigmorphism, List[String]) = {
   val new_sortrens = sortlist.map(x => Sortren(x, x, ""))
   // The identity renamings come first, followed by the caller's sortmaps.
   val extsortmaps = (new_sortrens.map(_.sortrentosortmap) ::: sortmaps)
   val (const_entries, constsokp) = checkinstspec.create_const_entries_errmsgs(constlist, extsortmaps, Nil, Nil)
   val (fct_entries, fctsokp) = checkinstspec.create_fct_entries_errmsgs(fctlist, extsortmaps, Nil, Nil)
   val (prd_entries, prdsokp) = checkinstspec.create_prd_entries_errmsgs(prdlist, extsortmaps, Nil, Nil)
   val proc_entries =
     // Only the mode is rewritten, while procsym, functp and determp are carried over unchanged.
     proclist.map(proc => {val newmo = proc.mode.ap_mapping(extsortmaps)
                           (proc.procsym, Proc(proc.procsym, newmo, proc.functp, proc.determp))})
   val (var_entries, varsokp) = checkinstspec.create_var_entries_errmsgs(varlist, extsortmaps, Nil, Nil)
   // All checks run before any failure is tested, so one call reports every problem at once.
   val allokp = constsokp ::: fctsokp ::: prdsokp ::: varsokp
   if(allokp.isEmpty) {
    val new_consts  = add_sig_entries(const_entries)
    val new_fcts    = add_sig_entries(fct_entries)
    val new_prds    = add_sig_entries(prd_entries)
    val new_procs   = add_sig_entries(proc_entries)
    val new_vars    = add_sig_entries(var_entries)
    val sigmorph_nopops =
        // mapcar2 pairs each original symbol with the entry at the same position in the list built
        // from it.
        Sigmorphism(new_sortrens,
                    mapcar2((x:Op, y:Op) => Opren(x,y,""))(constlist, new_consts),
                    mapcar2((x:Op, y:Op) => Opren(x,y,""))(fctlist, new_fcts),
                    mapcar2((x:Op, y:Op) => Opren(x,y,""))(prdlist, new_prds),
                    mapcar2((x:Proc, y:Proc) => Procren(x,y,""))(proclist, new_procs),
                    mapcar2((x:Xov, y:Xov) => Varren(x,y,""))(varlist, new_vars), Nil)
    (sigmorph_nopops, Nil)
   }
   else (Sigmorphism(Nil, Nil, Nil, Nil, Nil, Nil, Nil), allokp)
  }

  def signature_to_idsigmapping(sortmaps : List[Sortmap]) : (Sigmapping, List[String]) = {
   // Unlike the renaming, each identity sortmap lists its target as a one-element list and carries
   // two globalsig.bool_true fields.
   val new_sortmaps = sortlist.map(x => Sortmap(x, List(x), globalsig.bool_true, globalsig.bool_true, ""))
   val extsortmaps = new_sortmaps ::: sortmaps
   val (const_entries, constsokp) = checkinstspec.create_const_entries_errmsgs(constlist, extsortmaps, Nil, Nil)
   val (fct_entries, fctsokp) = checkinstspec.create_fct_entries_errmsgs(fctlist, extsortmaps, Nil, Nil)
   val (prd_entries, prdsokp) = checkinstspec.create_prd_entries_errmsgs(prdlist, extsortmaps, Nil, Nil)
   val proc_entries =
     proclist.map(proc => {val newmo = proc.mode.ap_mapping(extsortmaps)
                           (proc.procsym, Proc(proc.procsym, newmo, proc.functp, proc.determp))})
   val (var_entries, varsokp) = checkinstspec.create_var_entries_errmsgs(varlist, extsortmaps, Nil, Nil)
   val allokp = constsokp ::: fctsokp ::: prdsokp ::: varsokp
   if(allokp.isEmpty) {
    val new_consts  = add_sig_entries(const_entries)
    val new_fcts    = add_sig_entries(fct_entries)
    val new_prds    = add_sig_entries(prd_entries)
    val new_procs   = add_sig_entries(proc_entries)
    val new_vars    = add_sig_entries(var_entries)
    (Sigmapping(new_sortmaps,
                mapcar2((x:Op, y:Op) => Opmap(x,List(Isexpr(y)),""))(constlist, new_consts),
                mapcar2((x:Op, y:Op) => Opmap(x,List(Isexpr(y)),""))(fctlist, new_fcts),
                mapcar2((x:Op, y:Op) => Opmap(x,List(Isexpr(y)),""))(prdlist, new_prds),
                mapcar2((x:Proc, y:Proc) => Procmap(x,y,""))(proclist, new_procs),
                mapcar2((x:Xov, y:Xov) => Varmap(x,List(y),""))(varlist, new_vars), Nil), Nil) 
   }
   else (Sigmapping(Nil, Nil, Nil, Nil, Nil, Nil, Nil), allokp) 
  }

}
