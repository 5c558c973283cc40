/*
 * Renames a signature through a morphism, producing a new signature of the same kind. Sorts are
 * mapped and flattened into the sorts their images contain, while constants, operations,
 * procedure-ops and variables are mapped symbol by symbol. Each sort that no mapped variable
 * covers gets a variable, taken from avars or from the bool spec. Every list is deduplicated,
 * since renaming can merge symbols.
 */
package kiv.spec

import kiv.expr._
import kiv.printer.prettyprint._
import kiv.signature.{Anysignature, Psignature, Signature, globalsig}
import kiv.signature.sigconstrs.{mkpsignature, mksignature}
import kiv.spec.makespec.bool
import kiv.util.ScalaExtensions._
import kiv.util.basicfuns._
import kiv.util.primitive
import primitive._

/**
 * The self-type lets apply_morphism match this against the concrete Signature and Psignature
 * shapes.
 */
trait MorphismFctAnysignature {this:Anysignature =>

  
   def apply_morphism(mo : Morphism, avars : List[Xov]) : Anysignature = this match {
         case Signature(sortlist, constlist, fctlist, prdlist, proclist, varlist) => { 
            // Mapping a sort can yield a compound type, so mapcan collects every sort that type
            // contains rather than the type itself.
            val sos = mapcan(((x : Type) => x.apply_morphism(mo).sortsoftype), sortlist)
            // filterType keeps only images that are still an Op and drops the rest.
            val consts = constlist.map(_.ap_morphism(mo)).filterType[Op]
            val fcts = fctlist.map(_.ap_morphism_op(mo))
            val prds = prdlist.map(_.ap_morphism_op(mo))
            val vars = varlist.map(_.ap_morphism_xov(mo))
            // Gives the distinct sorts that no renamed variable has as its type; each needs a
            // variable added below.
            val extrasorts = remove_duplicates(detdifference(sos, vars.map(_.typ)))
            // sorts without a variable get one from avars, or the first bool variable
            val extravars = extrasorts.map((so : Type) =>
               orl(find((v : Xov) => v.typ == so, avars),
                   if(so == globalsig.bool_sort) bool.specsignature.varlist.head
                   else print_error_anyfail(lformat("apply-morphism-signature: Sort ~A is the result of a higher-order sort renaming,~%~\n" +
                											"                        \t\t\t\t   but there is no variable in the actual spec.~%~", so))))
            // The cast relies on sortsoftype returning sorts. A function whose image is a
            // predicate leaves the function list and joins the predicates, because of the prdp and
            // fctp filters.
            mksignature(remove_duplicates(sos).map(_.asInstanceOf[Sort]),
            								   remove_duplicates(consts),
            								   remove_duplicates(fcts.filterNot(_.prdp)),
            								   remove_duplicates(fcts.filterNot(_.fctp) ::: prds),
            								   remove_duplicates(proclist),
            								   extravars ::: remove_duplicates(vars))  
         }
         // Same steps as above, but there is no function/predicate split and the procedure-ops are
         // mapped as well.
         case Psignature(sortlist, oplist, proclist, varlist, poplist) => {
            val sos = mapcan(((x : Type) => x.apply_morphism(mo).sortsoftype), sortlist)
            val ops = oplist.map(_.ap_morphism(mo)).filterType[Op]
            // Only images that are still a POp are kept.
            val pops = poplist.map(_.ap_morphism(mo)).filterType[POp]
            val vars = varlist.map(_.ap_morphism_xov(mo))
            val extrasorts = remove_duplicates(detdifference(sos, vars.map(_.typ)))
            // sorts without a variable get one from avars, or the first bool variable
            val extravars = extrasorts.map((so : Type) =>
               orl(find((v : Xov) => v.typ == so, avars),
                   if(so == globalsig.bool_sort) bool.specsignature.varlist.head
                   else print_error_anyfail(lformat("apply-morphism-signature: Sort ~A is the result of a higher-order sort renaming,~%~\n" +
                											"                                                  but there is no variable in the actual spec.~%~", so))))
            mkpsignature(remove_duplicates(sos).map(_.asInstanceOf[Sort]),
            									remove_duplicates(ops),
            									remove_duplicates(proclist),
            									extravars ::: remove_duplicates(vars),
            									remove_duplicates(pops))
         }
   }

  
}
