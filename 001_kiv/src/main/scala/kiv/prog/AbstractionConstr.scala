/*
 * Builds an Abstraction from a parameter list and a program. Illegal input yields no globals, flag
 * false and no called procedures. Otherwise it derives global variables and whether the program is
 * functional. For example, value x, var y and body variables x, y, z give globals z.
 */
package kiv.prog

import kiv.expr.Expr
import kiv.util.basicfuns._
import kiv.util.primitive._

object abstractionconstr{

  def mkabstractionc(fpl : Fpl, prog : Prog) : Abstraction =
    // Illegal parameter lists or programs skip the variable analysis below.
    if(!(fpl.legalp && prog.legalp)) Abstractionc(fpl, prog, None, false, None)
    else {
      val valuevars = detunionmap((v : Expr) => v.vars_var, fpl.xfvalueparams)
      val varvars = detunionmap((v : Expr) => v.vars_var, fpl.xfvarparams)
      val outvars = detunionmap((v : Expr) => v.vars_var, fpl.foutparams)
      prog.vars_prog
      prog.asgv
      // global variables: all variables of the program that are no parameters
      val globvars = orl(Some(detdifference(detunion(prog.vars_prog, prog.asgv),
                        detunion(valuevars, detunion(varvars, outvars)))),
                         None)
      if(globvars == None) Abstractionc(fpl, prog, None, false, None)

      else {
       // With no out parameters, var parameters are excluded from the inputs given to functp.
       val funct = if(outvars == Nil) prog.functp(Some(detunion(valuevars, globvars.get)))
                    else prog.functp(Some(detunion(valuevars, detunion(varvars, globvars.get))))
      val calledprocs = fsts(funct._1)
      val functionalflag =  (funct._2 &&
         (funct._3 == None ||
          (if (outvars == Nil) subsetp (varvars, detunion(funct._3.get, globvars.get))
           else subsetp (outvars, detunion(funct._3.get, globvars.get)))))
      Abstractionc(fpl, prog, globvars, functionalflag, Some(calledprocs))
      }

    }
}
