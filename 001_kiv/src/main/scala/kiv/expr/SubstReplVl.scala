/*
 * Substitutes under a binder and renames a Vl1 variable list; Vlmv and Vl3 reach fail. subst_quant
 * narrows the substitution with remove_substs_for_vars against the bound variables and
 * restrict_subst_to_domain against fma's free variables. It then renames and substitutes,
 * returning the renamed list and the new body.
 */
package kiv.expr

import kiv.signature.defnewsig
import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._

trait SubstReplVl {self : Vl =>

def subst_quant(fma:Expr, varlist:List[Xov], terlist:List[Expr], forbs:List[Xov],
                      trp:Boolean, substeqp:Boolean, defp:Boolean) : (Vl, Expr) = {  
val r_subst0 = parsubst.remove_substs_for_vars(varlist, terlist, self.vars_vl)  
val freefma = fma.free_expr_bag
val r_subst1 = parsubst.restrict_subst_to_domain(r_subst0._1,r_subst0._2,freefma)
val r_subst = if(fma.plfmap || !substeqp) r_subst1 else      
         parsubst.subst_remove_if((v:Xov,tau:Expr) => v.flexiblep || !tau.rigidplfmap, r_subst1._1, r_subst1._2)

val r_varlist = r_subst._1
val r_termlist = r_subst._2
val varsvl = self.vars_vl
val term_vars = detnunionmap((e:Expr) => e.vars_expr,r_termlist)
val crit_vars = detintersection(term_vars,varsvl)
val forbs1 = detunion(forbs, detunion(detunion(varsvl,fma.vars_expr), detunion(r_varlist,term_vars)))
/**
 * crit_vars are bound variables that occur in some replacing term; each gets a new variable
 * outside forbs1. Example: binder x, pair (y, x+1): x is renamed before y is replaced, so the
 * inserted x stays free.
 */
val new_vars = defnewsig.new_xov_list(crit_vars, forbs1)

val rvl = self.repl(crit_vars, new_vars) 
val rfma = fma.repl_test(crit_vars, new_vars, forbs1, true)
val sfma = rfma.subst_expr_test(r_varlist, r_termlist, forbs1, trp, substeqp, defp)

(rvl, sfma)
}

def repl(varlist:List[Xov], repllist:List[Xov]) : Vl = self match {
 case _: Vlmv => fail
 case _: Vl3 => fail
 case _: Vl1 =>  val vlist = self.varlist1
		     val rvlist = smapcar((vari:Xov) => vari.repl_xov(varlist, repllist), vlist)
		     if(vlist eq rvlist) self else  Vl1(rvlist)   
}

}
