/*
 * Builds checked procedure declarations from formal parameter lists, procedure symbols found in
 * the current signature, and procedure bodies. mkfpl and mkproc supply the Fpl and Proc that
 * mkprocdeclc pairs with a body. mkprocdeclc checks mode, determinism and the declared functional
 * flag, and derives the body's global variables and called procedures. mkpdl combines such
 * declarations and merges their global variables. Each failed check throws Typeerror.
 */
package kiv.prog

import kiv.basic.Typeerror
import kiv.printer.prettyprint._
import kiv.expr.{Expr, Xov}
import kiv.signature.globalsig
import kiv.util.{basicfuns, primitive}

import scala.Symbol

object procpdlconstrs {

  /**
   * The three lists are checked together, so a variable used as both a value and an output
   * parameter is also rejected.
   */
  def mkfpl(fvalueparams : List[Xov] , fvarparams : List[Xov] , foutparams : List[Xov]  ): Fpl = {
    if(!primitive.has_no_duplicates(fvalueparams ::: fvarparams ::: foutparams))
      throw Typeerror(List(lformat("no duplicates are allowed in formal parameters ~\n                                      ~A ; ~A ; ~A " ,fvalueparams, fvarparams, foutparams)))
    else {
      Fpl(fvalueparams , fvarparams , foutparams)
    }
  }

  def mkproc(sym : Symbol) : Proc = {
    val entries = globalsig.current_sig_entries(sym)
    val procentries = entries.filter((x)=>x.isInstanceOf[Proc])
    // Only Proc entries count, so other signature entries under the same symbol are ignored and
    // exactly one Proc must remain.
    if(1 == procentries.length) procentries.head.asInstanceOf[Proc]
    else if(procentries.isEmpty) throw Typeerror(List(lformat("Procedure ~A not declared in the signature", sym)))
    else throw Typeerror(List(lformat("Procedure ~A overloaded in the signature (should not happen)", sym)))
  }

  def mkprocdeclc(proc:Proc, fpl:Fpl, prog:Prog ) : Procdeclc =
        if(proc.mode != fpl.mode)
    throw Typeerror(List(lformat("mode ~%~A~% of procedure symbol ~A and mode ~%~A~%~\n                       of abstraction are different in procedure declaration\n                       or functional-flags are different" , proc . mode , proc , fpl . mode)))
  else
      {
        // A deterministic symbol needs both a deterministic parameter list and a deterministic
        // body.
        if(proc.determp && (!fpl.determp || !prog.determp))
          throw Typeerror(List(lformat("procedure symbol ~A is declared deterministic,~%~\n                       but used nondeterministic in procedure declaration" , proc)))
        else if(fpl.legalp && prog.legalp){
          val valuevars = primitive.detunionmap((_: Xov).vars_var, fpl.fvalueparams)
          val varvars = primitive.detunionmap((_: Xov).vars_var, fpl.fvarparams)
          val outvars = primitive.detunionmap((_: Xov).vars_var, fpl.foutparams)
          val progvars = prog.vars_prog
          val asgnvars = prog.asgv
          // Global variables are those the body mentions or assigns, minus all parameter
          // variables. For example, parameters x and y and a body touching x, y and z give z. The
          // value is None only when orl takes its second alternative.
          val globvars = basicfuns.orl(()=>Some(primitive.detdifference(primitive.detunion(prog.vars_prog, prog.asgv), primitive.detunion(valuevars, primitive.detunion(varvars, outvars)))),()=>None)
          // Without global variables the declaration can only be non-functional, so a functional
          // symbol is rejected here.
          if(globvars == None) {
            if(proc.functp)
              throw Typeerror(List(lformat("procedure symbol ~A is declared ~Afunctional,~%~\n                      but used ~Afunctional in procedure declaration",
                proc, (if(proc.functp) "" else "non"), (if(proc.functp)"non" else ""))))
            else Procdeclc(proc,fpl,prog,None,false,None)
          }
          else if(outvars.isEmpty) {
            // With no output parameters, the input set passed to the body's functp is the value
            // parameters plus the globals. The first components of functp's first result are the
            // called procedures.
            val funct = prog.functp(Some(primitive.detunion(valuevars,globvars.get)))
            val calledprocs = primitive.fsts(funct._1)
            // The declaration is functional only if the body is, and, when functp gives a third
            // result, every var parameter is in it or among the globals.
            val functionalflag = funct._2 && (funct._3.isEmpty || primitive.subsetp(varvars, primitive.detunion(funct._3.get, globvars.get)))
            if((!proc.functp || functionalflag)) ()
            else throw Typeerror(List(lformat("procedure symbol ~A is declared ~Afunctional,~%~\n                      but used ~Afunctional in procedure declaration" , proc , (if(proc.functp)  ""   else "non" ) , (if(proc.functp)  "non"  else "" ))))
            Procdeclc(proc,fpl,prog,globvars,functionalflag,
              Some(calledprocs))
          }
          else {
            // With output parameters, var parameters join the inputs, and the output parameters
            // take their place in the coverage check.
            val funct =    prog.functp(Some(primitive.detunion(valuevars,primitive.detunion(varvars, globvars.get))))
            val calledprocs = primitive.fsts(  funct._1)
            val functionalflag = funct._2 && (funct._3.isEmpty || primitive.subsetp(outvars, primitive.detunion(funct._3.get, globvars.get)))
            if((!proc.functp) || functionalflag) ()
            else throw Typeerror(List(lformat("procedure symbol ~A is declared ~Afunctional,~%~\n                      but used ~Afunctional in procedure declaration",
                       	      proc,  (if( proc.functp) ""   else "non"), (if( proc.functp)  "non"  else ""))))
            Procdeclc(proc,fpl,prog,globvars,functionalflag,
              Some(calledprocs))
          }
        }
        else if(proc.functp)
        	// When the parameters or the body are not legal, no analysis is done, so a functional
        	// symbol fails.
        	throw Typeerror(List(lformat("procedure symbol ~A is declared ~Afunctional,~%~\n                      but used ~Afunctional in procedure declaration" , proc ,
          (if( proc.functp) ""   else "non") , (if( proc.functp)  "non" else  ""))))
        else Procdeclc(proc,fpl,prog,None,false,None)
      }

  def mkpdl(pdlist : List[Procdecl]  ) : Pdl = {
    val globvars_list = pdlist.map(_.globvars_procdecl_bag)
    val functp = pdlist.forall(_.functionalp)
    val defprocs = pdlist.map(_.proc)
    // A declaration without global variables, or a procedure declared twice, gives a
    // non-functional list with no globals. Otherwise the list is functional only if every
    // declaration is, and the globals of all declarations are united.
    if(globvars_list.exists(_.isEmpty) || defprocs != primitive.remove_duplicates(defprocs))
      Pdl(pdlist,false, None)
    else Pdl(pdlist, functp, Some(globvars_list.foldLeft(List[Expr]())((x,y)=>primitive.detunion(x, y.get))))
  }

}
