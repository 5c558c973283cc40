/*
 * Applies a term substitution (subst_fl) or a variable renaming (repl) to each formula of an Fl1
 * list; Flmv and Fl3 reach fail.
 */
package kiv.expr

import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._

trait SubstReplFl{ self : Fl =>

def subst_fl(varlist:List[Xov], terlist:List[Expr], forbs:List[Xov], trp:Boolean, 
             substeqp:Boolean)  : Fl = self match {
 case _: Flmv => fail
 case _: Fl3 => fail
 case Fl1(fmalist) => val sfmalist = smapcar((fm:Expr) => fm.subst_expr(varlist, terlist, forbs, trp, substeqp,false), fmalist)		     
		      // Keeps self when smapcar hands back the identical list (eq), so an unchanged list
		      // yields no new Fl1.
		      if(fmalist eq sfmalist) self else Fl1(sfmalist)   
}

def repl(varlist:List[Xov], repllist:List[Xov], forbs:List[Xov],  trp:Boolean) 
 : Fl = self match {
 case _: Flmv => fail
 case _: Fl3 =>  fail
 case Fl1(fmalist) => val rfmalist = smapcar((fm:Expr) => fm.repl_test(varlist, repllist, forbs, trp), fmalist)
                     if(fmalist eq rfmalist) self  else Fl1(rfmalist)  
}

}
