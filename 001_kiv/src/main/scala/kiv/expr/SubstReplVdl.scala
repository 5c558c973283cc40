/*
 * Renaming and substitution over Vdl1 declaration lists, where Vdlmv and Vdl3 reach fail.
 * repl_vdlterms and subst_vdlterms transform each declaration's term through Vdecl. repl_vdlvars
 * renames the declared variables and keeps their terms. Each returns self when the mapped list is
 * the identical object.
 */
package kiv.expr

import kiv.util._
import kiv.util.basicfuns._
import kiv.util.primitive._
import kiv.prog._

trait SubstReplVdl {self : Vdl =>

def repl_vdlterms(varlist:List[Xov], repllist:List[Xov],  forbs:List[Xov], trp:Boolean) : Vdl = self match {
 case _: Vdlmv => fail
 case _: Vdl3 => fail
 case Vdl1(vdecllist) => 
  val svdecllist = smapcar((vdecl:Vdecl) => vdecl.repl_vdeclterm(varlist,repllist,forbs,trp), vdecllist)
  if(vdecllist eq svdecllist) self else  Vdl1(svdecllist)   
}

def subst_vdlterms(varlist:List[Xov], terlist:List[Expr], forbs:List[Xov], 
                   trp:Boolean, substeqp:Boolean) : Vdl = self match {
 case _: Vdlmv => fail
 case _: Vdl3 => fail
 case Vdl1(vdecllist) => 
  val svdecllist = smapcar((vdecl:Vdecl) => vdecl.subst_vdeclterm(varlist,terlist,forbs,trp,substeqp), vdecllist)
  if(vdecllist eq svdecllist) self else  Vdl1(svdecllist)   
}

def repl_vdlvars(varlist:List[Xov], repllist:List[Xov], forbs:List[Xov], trp:Boolean) : Vdl = self match {
 case _: Vdlmv => fail
 case _: Vdl3 => fail
 case Vdl1(vdecllist) => 

 val rvdecllist = smapcar((vdecl:Vdecl) => vdecl match {
  case Vardecl(vari,term) => val rvr = vari.repl_xov(varlist, repllist)
                             if(vari eq rvr) vdecl else Vardecl(rvr, term)
  case Rvardecl(vari) => val rvr = vari.repl_xov(varlist, repllist)
                         if(vari eq rvr) vdecl else Rvardecl(rvr)
 }, vdecllist)
 val vdl1 = if(vdecllist eq rvdecllist) self else
            {
            // Renaming can merge declared variables, e.g. x and y both renamed to z; a duplicate
            // then prints a warning and reaches fail.
            if(!has_no_duplicates(rvdecllist map (_.vari))) 
              {println("warning: replacement called with illegal vdl1"); fail}
 	     Vdl1(rvdecllist)   
            }
 vdl1
}

}
