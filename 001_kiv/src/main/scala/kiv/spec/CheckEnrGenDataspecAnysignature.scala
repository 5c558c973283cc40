/*
 * Restricts, compares and lists the entries of a signature, for both the Signature and the
 * Psignature shape. signature_with_any_sorts and novarsofsorts_sig build smaller signatures by
 * sort, and signature_remove_duplicates cleans each list on its own. signature_disjointp compares
 * two signatures list by list, and signature_symbols flattens all their symbols into one list. No
 * state is shared; each method only reads this signature and returns a new value.
 */
package kiv.spec

import kiv.util.primitive._
import kiv.expr._
import kiv.signature._

trait CheckEnrGenDataspecAnysignature { self: Anysignature =>
/**
 * An entry is kept when its type mentions a sort of sorts: functions when any argument type or the
 * target type does, predicates only through argument types. Example: with sorts = [nat], a
 * function list -> nat stays because of its target, while a predicate over list alone is dropped.
 */
def signature_with_any_sorts(sorts : List[Type]) : Anysignature  =
   this match{
   case Signature(sortlist,constlist,fctlist,prdlist,proclist,varlist) =>
      Signature(detintersection(sortlist,sorts.map(_.asInstanceOf[Sort])),
                constlist.filter(expr => sorts contains (expr.typ)),
                fctlist.filter(fct => (fct.argtypes exists (so => sorts contains so)) ||
                                      (sorts contains (fct.targettype))),
                prdlist.filter(prd => (prd.argtypes exists (so => sorts contains so))),
                proclist.filter(proc => checkenrgendataspec.mode_any_member(proc.mode,sorts.map(_.toSort))),
                varlist.filter(vari => sorts contains (vari.typ)))
   // A Psignature keeps operations, variables and pop entries only by their own typ, and
   // procedures by mode_any_member.
   case Psignature(sortlist,oplist,proclist,varlist,poplist) =>
      Psignature(detintersection(sortlist,sorts.map(_.asInstanceOf[Sort])),
                 oplist.filter(op => sorts contains (op.typ)),
                 proclist.filter(proc => checkenrgendataspec.mode_any_member(proc.mode,sorts.map(_.toSort))),
                 varlist.filter(vari => sorts contains (vari.typ)),
                 poplist.filter(pop => sorts contains (pop.typ)))
}

// keeps only the variables whose sort is not in soli
def novarsofsorts_sig(soli : List[Type]) : Anysignature =
   Signature(sortlist,constlist,fctlist,prdlist,proclist,
             varlist.filterNot(x => soli.contains(x.typ)))

//remove duplicates from all lists of the signature

def signature_remove_duplicates : Anysignature =
   this match {
   case Signature(sortlist,constlist,fctlist,prdlist,proclist,varlist) =>
      Signature(remove_duplicates(sortlist),remove_duplicates(constlist),remove_duplicates(fctlist),
                remove_duplicates(prdlist),remove_duplicates(proclist),remove_duplicates(varlist))
   case Psignature(sortlist,oplist,proclist,varlist,poplist) =>
      Psignature(remove_duplicates(sortlist),remove_duplicates(oplist),
                 remove_duplicates(proclist),remove_duplicates(varlist),remove_duplicates(poplist))
}

/**
 * True only when all seven list pairs have an empty detintersection; the && chain stops at the
 * first pair that shares an entry.
 */
def signature_disjointp(sig2 : Anysignature) =
   detintersection(sortlist,sig2.sortlist).isEmpty &&
   detintersection(constlist,sig2.constlist).isEmpty &&
   detintersection(fctlist,sig2.fctlist).isEmpty &&
   detintersection(prdlist,sig2.prdlist).isEmpty &&
   detintersection(proclist,sig2.proclist).isEmpty &&
   detintersection(varlist,sig2.varlist).isEmpty &&
   detintersection(poplist,sig2.poplist).isEmpty

/**
 * Symbols come out grouped in this order: sorts, constants, functions, predicates, procedures,
 * variables, then pop entries.
 */
def signature_symbols : List[Symbol] =
   mk_append(List(for(t<-sortlist) yield t.sortsym,
                  for(e<-constlist) yield e.constsym,
                  for(e<-fctlist) yield e.fctsym,
                  for(e<-prdlist) yield e.prdsym,
                  for(p<-proclist) yield p.procsym,
                  for(x<-varlist) yield x.xovsym,
                  for(p<-poplist) yield p.popsym))

}
