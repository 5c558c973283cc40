/*
 * Mixed into Expr, this walks a formula and collects function terms and predicate atoms that have
 * a direct variable argument not bound by an enclosing quantifier. free_specops starts with no
 * bound variables. free_specops_h recurses through connectives and quantifiers, widening that
 * list, and sends equation sides to free_specops_from_term, which recurses through function
 * arguments. Each level merges its children's (terms, predicates) pairs with append_pali or
 * mk_append_pali.
 */
package kiv.heuristic

import kiv.rule.constructorcutfct._ 
import kiv.expr._
import kiv.util.basicfuns._
import kiv.util.primitive._
import FormulaPattern._


trait ConstructorCutExpr { this: Expr =>

// Collects function terms whose variables are not all contained in varli,
// returned as (terms, predicate formulas)
def free_specops_from_term(varli : List[Xov]) : (List[Expr], List[Expr]) = 
  if (fcttermp) {
    val termli=termlist
    val allvars = el2xl(termli.filter(x=>x.xovp))
    val free_spops = mk_append_pali(termli.map(aterm => aterm.free_specops_from_term(varli)))
    // Only direct variable arguments are checked: for f(x, g(y)) with varli [x], f itself is not
    // added, but g(y) is, through the recursive call.
    if (detdifference(allvars, varli).isEmpty) free_spops
    else (this :: free_spops._1, free_spops._2)
  }
  else {(List(),List())}


// Walks a formula; quantified variables are added to varli
def free_specops_h(varli : List[Xov]) : (List[Expr], List[Expr]) = this match {
    case Eq(term1, term2) => append_pali(term1.free_specops_from_term(varli), term2.free_specops_from_term(varli))
    case Pred(str, termlist) => 
          val allvars = el2xl(termlist.filter(x=>x.xovp))
          val free_spops = mk_append_pali(termlist.map(aterm => aterm.free_specops_from_term(varli)))
          if (detdifference(allvars, varli).isEmpty) free_spops
          else 	(free_spops._1, this :: free_spops._2)
    case Dis(fma1,fma2) =>  	    append_pali(fma1.free_specops_h(varli), fma2.free_specops_h(varli)) 
    case Con(fma1,fma2) =>  	    append_pali(fma1.free_specops_h(varli), fma2.free_specops_h(varli))
    case Imp(fma1,fma2) =>  	    append_pali(fma1.free_specops_h(varli) , fma2.free_specops_h(varli))
    case Equiv(fma1,fma2) =>  	 append_pali(fma1.free_specops_h(varli), fma2.free_specops_h(varli))
    case Neg(fma) =>  		    fma.free_specops_h(varli)
    // Prepending the bound variables means the body treats them as not free.
    case All(vl, fma) => 	    	 fma.free_specops_h(vl.varlist1 ::: varli)
    case Ex(vl, fma) => 		 fma.free_specops_h(vl.varlist1 ::: varli)
    case Ite(fma1,fma2,fma3) =>   mk_append_pali(List(fma1.free_specops_h(varli), fma2.free_specops_h(varli), fma3.free_specops_h(varli)))
    // Any other formula adds nothing.
    case _ =>  		(List(),List())
   }

def free_specops : (List[Expr], List[Expr]) = free_specops_h(List())

}
